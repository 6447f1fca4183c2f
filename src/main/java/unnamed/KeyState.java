/*
 * Translates device key codes to single-bit masks and back. It also holds two shared bitsets, held
 * and pressed, which other code fills and scenes query. tapped and consume differ in what they
 * clear: consume needs a fresh press and clears the key from both sets, while tapped also reports
 * keys that are only held.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyState {
    public static int held = 0;
    public static int pressed = 0;

    /**
     * GAME_A to GAME_D share bits with digit keys 1, 3, 7 and 9. The mapping is therefore not
     * reversible for them.
     */
    public static int keyToMask(int keyCode) {
        // Unlisted key codes map to 0, and no query below treats 0 as a set bit.
        switch (keyCode) {
            case -7:
                return 65536;
            case -6:
                return 32768;
            case Canvas.UP:
                return 1024;
            case Canvas.LEFT:
                return 4096;
            case Canvas.RIGHT:
                return 8192;
            case Canvas.DOWN:
                return 2048;
            case Canvas.FIRE:
                return 16384;
            case Canvas.GAME_A:
                return 2;
            case Canvas.GAME_B:
                return 8;
            case Canvas.GAME_C:
                return 128;
            case Canvas.GAME_D:
                return 512;
            case Canvas.KEY_POUND:
                return 524288;
            case Canvas.KEY_STAR:
                return 262144;
            case Canvas.KEY_NUM0:
                return 1;
            case Canvas.KEY_NUM1:
                return 2;
            case Canvas.KEY_NUM2:
                return 4;
            case Canvas.KEY_NUM3:
                return 8;
            case Canvas.KEY_NUM4:
                return 16;
            case Canvas.KEY_NUM5:
                return 32;
            case Canvas.KEY_NUM6:
                return 64;
            case Canvas.KEY_NUM7:
                return 128;
            case Canvas.KEY_NUM8:
                return 256;
            case Canvas.KEY_NUM9:
                return 512;
            default:
                return 0;
        }
    }

    /**
     * Expects exactly one bit: a combined mask such as 1024 | 2048 falls to the default and
     * returns 0. Masks 2, 8, 128 and 512 come back as digit keys, never as GAME_A to GAME_D.
     */
    public static final int maskToKey(int mask) {
        switch (mask) {
            case 1:
                return Canvas.KEY_NUM0;
            case 2:
                return Canvas.KEY_NUM1;
            case 4:
                return Canvas.KEY_NUM2;
            case 8:
                return Canvas.KEY_NUM3;
            case 16:
                return Canvas.KEY_NUM4;
            case 32:
                return Canvas.KEY_NUM5;
            case 64:
                return Canvas.KEY_NUM6;
            case 128:
                return Canvas.KEY_NUM7;
            case 256:
                return Canvas.KEY_NUM8;
            case 512:
                return Canvas.KEY_NUM9;
            case 1024:
                return Canvas.UP;
            case 2048:
                return Canvas.DOWN;
            case 4096:
                return Canvas.LEFT;
            case 8192:
                return Canvas.RIGHT;
            case 16384:
                return Canvas.FIRE;
            case 32768:
                return -6;
            case 65536:
                return -7;
            case 262144:
                return Canvas.KEY_STAR;
            case 524288:
                return Canvas.KEY_POUND;
            default:
                return 0;
        }
    }

    /**
     * A fresh press clears only its pressed bit, so later calls keep returning true for as long as
     * the held bit stays set.
     */
    public static boolean tapped(int mask) {
        if ((pressed & mask) != 0) {
            pressed &= ~mask;
            return true;
        } else {
            return (held & mask) != 0;
        }
    }

    /**
     * If mask has several bits, any one pressed bit returns true, and every bit of the mask is
     * then cleared in both sets.
     */
    public static boolean consume(int mask) {
        if ((pressed & mask) != 0) {
            pressed &= ~mask;
            held &= ~mask;
            return true;
        } else {
            return false;
        }
    }

    public static boolean anyInput() {
        return held != 0 || pressed != 0;
    }

    /**
     * ItemShop calls this after a purchase attempt so that keys from that frame do not act again.
     */
    public static final void clearInput() {
        pressed = held = 0;
    }
}
