package unnamed;

public final class KeyState {
    public static int held = 0;
    public static int pressed = 0;

    /**
     * Key codes 9–12 share bits with digit keys 49, 51, 55 and 57. The mapping is therefore not
     * reversible for them.
     */
    public static int keyToMask(int keyCode) {
        switch (keyCode) {
            case -7:
                return 65536;
            case -6:
                return 32768;
            case 1:
                return 1024;
            case 2:
                return 4096;
            case 5:
                return 8192;
            case 6:
                return 2048;
            case 8:
                return 16384;
            case 9:
                return 2;
            case 10:
                return 8;
            case 11:
                return 128;
            case 12:
                return 512;
            case 35:
                return 524288;
            case 42:
                return 262144;
            case 48:
                return 1;
            case 49:
                return 2;
            case 50:
                return 4;
            case 51:
                return 8;
            case 52:
                return 16;
            case 53:
                return 32;
            case 54:
                return 64;
            case 55:
                return 128;
            case 56:
                return 256;
            case 57:
                return 512;
            default:
                return 0;
        }
    }

    /**
     * Inverse of keyToMask for single bits. Shared bits return the digit key, and combined or
     * unknown masks return 0.
     */
    public static final int maskToKey(int mask) {
        switch (mask) {
            case 1:
                return 48;
            case 2:
                return 49;
            case 4:
                return 50;
            case 8:
                return 51;
            case 16:
                return 52;
            case 32:
                return 53;
            case 64:
                return 54;
            case 128:
                return 55;
            case 256:
                return 56;
            case 512:
                return 57;
            case 1024:
                return 1;
            case 2048:
                return 6;
            case 4096:
                return 2;
            case 8192:
                return 5;
            case 16384:
                return 8;
            case 32768:
                return -6;
            case 65536:
                return -7;
            case 262144:
                return 42;
            case 524288:
                return 35;
            default:
                return 0;
        }
    }

    /**
     * Clears only the pressed bit. While the key stays held this keeps returning true on every
     * call, which gives repeat.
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
     * One-shot: true once per press. It clears held as well, so a held key does not repeat.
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

    /**
     * True while any bit is pending in either set.
     */
    public static boolean anyInput() {
        return held != 0 || pressed != 0;
    }

    public static final void clearInput() {
        pressed = held = 0;
    }
}
