/*
 * Static helpers shared by the screens: clipped and tiled drawing of image regions, outlined text
 * and soft-key labels, numbers drawn from a strip of digit glyphs, image loading that returns null
 * on failure, bounded random numbers, and reading or replacing a single record in a named record
 * store. Every drawing helper that changes the clip or the colour restores the previous value
 * before returning, so callers keep their own Graphics state.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ImageUtil {

    public static void drawTiled(Graphics g, Image img, int srcX, int srcY, int w, int h, int transform, int width, int height, int destX, int destY, int anchor) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        // This is ceiling division: a width of 50 with 16-pixel tiles gives 3 + 1 = 4 columns, and
        // the clip set below trims the part of the last tile that falls outside the area. A w or h
        // of zero throws ArithmeticException.
        int cols = width / w + (width % w == 0 ? 0 : 1);
        int rows = height / h + (height % h == 0 ? 0 : 1);

        g.setClip(destX, destY, width, height);

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                g.drawRegion(img, srcX, srcY, w, h, transform, destX + col * w, destY + row * h, anchor);
            }
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }

    public static int[] createFilledArray(int w, int h, int value) {
        int[] arr = new int[w * h];
        int i = arr.length;
        while (i > 0) {
            arr[--i] = value;
        }
        return arr;
    }

    public static void drawOutlinedString(Graphics g, String str, int x, int y, int anchor, int textColor, int outlineColor) {
        int prevColor = g.getColor();
        g.setColor(outlineColor);

        // Eight copies, each offset by one pixel in a different direction, form the outline, and
        // the text drawn last sits on top of them.
        g.drawString(str, x + 1, y, anchor);
        g.drawString(str, x - 1, y, anchor);
        g.drawString(str, x, y + 1, anchor);
        g.drawString(str, x, y - 1, anchor);
        g.drawString(str, x + 1, y + 1, anchor);
        g.drawString(str, x - 1, y - 1, anchor);
        g.drawString(str, x - 1, y + 1, anchor);
        g.drawString(str, x + 1, y - 1, anchor);

        g.setColor(textColor);
        g.drawString(str, x, y, anchor);

        g.setColor(prevColor);
    }

    public static void drawSoftKeys(Graphics g, String left, String right) {
        // The labels sit 2 pixels inside the bottom corners of a 240 by 320 screen, in black with
        // a white outline.
        drawOutlinedString(g, left, 2, 318, Graphics.BOTTOM | Graphics.LEFT, 0x000000, 0xffffff);
        drawOutlinedString(g, right, 238, 318, Graphics.BOTTOM | Graphics.RIGHT, 0x000000, 0xffffff);
    }

    public static void drawNumber(Graphics g, Image img, int num, int x, int y, int anchor, int minDigits) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        String numStr = String.valueOf(num);
        int count = numStr.length();
        if (count < minDigits) {
            count = minDigits;
        }

        // img holds ten glyph cells of equal width side by side, and cell d is drawn for digit d.
        int digitW = img.getWidth() / 10;
        int digitH = img.getHeight();

        int startX = x;
        int startY = y;

        int totalW = digitW * count;

        // With RIGHT the run of digits ends at x, so three digits 8 pixels wide drawn at x 100
        // start at 76.
        int horizAnchor = anchor & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT);
        if (horizAnchor == Graphics.HCENTER) {
            startX = x - totalW / 2;
        } else if (horizAnchor == Graphics.RIGHT) {
            startX = x - totalW;
        }

        int vertAnchor = anchor & (Graphics.VCENTER | Graphics.TOP | Graphics.BOTTOM);
        if (vertAnchor == Graphics.VCENTER) {
            startY = y - digitH / 2;
        } else if (vertAnchor == Graphics.BOTTOM) {
            startY = y - digitH;
        }

        for (int i = 0; i < count; i++) {
            int digit = 0;

            // Shorter numbers are padded on the left with glyph 0: num 7 with minDigits 3 gives an
            // offset of 2, so cells 0 and 1 draw 0 and cell 2 draws 7.
            if (numStr.length() < count) {
                int offset = count - numStr.length();
                if (i >= offset) {
                    digit = numStr.charAt(i - offset) - '0';
                }
            } else {
                digit = numStr.charAt(i) - '0';
            }

            int digitX = startX + i * digitW;
            // Clipping to one cell and shifting the whole strip left by digit cells leaves only
            // that digit's glyph visible in the cell.
            g.setClip(digitX, startY, digitW, digitH);
            g.drawImage(img, startX + (i - digit) * digitW, startY, Graphics.LEFT | Graphics.TOP);
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }

    public static final Image loadImage(String path) {
        Image img;
        try {
            img = Image.createImage(path);
        } catch (Exception e) {
            img = null;
        }
        return img;
    }

    private static Random random = new Random();

    private static int nextRandomInt() {
        // Shifting left and then unsigned right clears the sign bit, which gives a value from 0 to
        // 2^31 - 1.
        return (random.nextInt() << 1) >>> 1;
    }

    public static int randomInRange(int min, int max) {
        // The range is inclusive at both ends: min 3 and max 5 give a remainder of 0 to 2, plus 3.
        // max - min + 1 must be positive, and a value of zero throws ArithmeticException.
        return nextRandomInt() % (max - min + 1) + min;
    }

    /**
     * Reads record 1 when read is true, and otherwise replaces the store's contents with data. A
     * write always returns null, and a read returns null when the store is empty or any step
     * fails.
     */
    public static final byte[] accessRecordStore(boolean read, byte[] data, String recordName) {
        byte[] result;
        
        if (null == data && !read) {
            return null;
        }
        
        if (!read) {
            try {
                // Deleting first leaves the reopened store empty, so a write normally takes the
                // addRecord branch and becomes record 1; setRecord runs only if this delete
                // failed.
                RecordStore.deleteRecordStore(recordName);
            }
            catch (Exception e) {}
        }
        
        result = null;
        RecordStore recStore = null;
        
        try {
            
            // Because create is set, reading a missing store creates an empty one and returns
            // null.
            recStore = RecordStore.openRecordStore(recordName, true);
            
            if (0 == recStore.getNumRecords()) {
                if (!read) {
                    recStore.addRecord(data, 0, data.length);
                }
            } else if (read) {
                result = recStore.getRecord(1);
            } else {
                recStore.setRecord(1, data, 0, data.length);
            }
            
            recStore.closeRecordStore();
        }
        catch (Exception e) {
            // A failed add, set or get still closes the store, so later deletes and opens work.
            try {
                recStore.closeRecordStore();
            }
            catch (Exception closeFailed) {}
        }
        
        return result;
    }
}
