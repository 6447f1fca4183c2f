package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * A stand-in for the handset billing module, which is not rebuilt. It answers unpaid: nothing is
 * already paid (check, isActivated, isHeld) and every purchase is refused (test, activate,
 * isUnlocked, isPressed), unless a test has set the code through setPaid or setPurchasable.
 * wrapText does its real work.
 */
public final class Flags
{
    private static boolean[] paid = new boolean[128];
    private static boolean[] purchasable = new boolean[128];

    /**
     * Only tests call this: makes check, isActivated and isHeld answer paid for the code.
     */
    public static void setPaid(byte code, boolean value) {
        paid[code] = value;
    }

    /**
     * Only tests call this: makes test, activate, isUnlocked and isPressed succeed for the code.
     */
    public static void setPurchasable(byte code, boolean ok) {
        purchasable[code] = ok;
    }

    public static boolean check(byte code) {
        return paid[code];
    }

    public static boolean isActivated(byte code) {
        return paid[code];
    }

    public static boolean isHeld(byte code) {
        return paid[code];
    }

    public static boolean test(byte code) {
        return purchase(code);
    }

    public static boolean activate(byte code) {
        return purchase(code);
    }

    public static boolean isUnlocked(byte code) {
        return purchase(code);
    }

    public static boolean isPressed(byte code) {
        return purchase(code);
    }

    // A purchase that succeeds counts as paid from then on.
    private static boolean purchase(byte code) {
        if (purchasable[code]) {
            paid[code] = true;
        }
        return purchasable[code];
    }

    /**
     * Breaks the paragraphs into lines no wider than width, character by character, and at every
     * '\n'.
     */
    public static String[] wrapText(String[] paragraphs, Font f, int width) {
        Vector lines = new Vector();
        for (int i = 0; i < paragraphs.length; i++) {
            String text = paragraphs[i];
            int start = 0;
            for (int j = 0; j < text.length(); j++) {
                if (text.charAt(j) == '\n') {
                    lines.addElement(text.substring(start, j));
                    start = j + 1;
                } else if (j > start && f.substringWidth(text, start, j + 1 - start) > width) {
                    lines.addElement(text.substring(start, j));
                    start = j;
                }
            }
            lines.addElement(text.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
