/*
 * Shows one of four page images centred on a 240x320 screen, with two arrow markers for the keys
 * read from GameData.values[0] (to) and values[4] (from). enter reads the keys, chooses the
 * starting page, loads the images and positions the arrows. update pages between 0 and 3 with key
 * masks 1024 and 2048, reloads the page image and recomputes arrow visibility. A 65536 press
 * closes back to the parent. keyToIndex maps a key to a row of positions, and rowToPage maps that
 * row to the page that shows it. An arrow is visible only on its own page. When both arrows are
 * visible, blinkTimer swaps which one is drawn on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCursor implements Scene {
    public Scene parent;
    public Image fromArrowImage;
    public int fromKey;
    public int fromX;
    public int fromY;
    public int index;
    public Image pageImage;
    public int originX;
    public int originY;
    public boolean showFrom;
    public boolean showTo;
    public Image toArrowImage;
    public int toKey;
    public int toX;
    public int toY;
    public int blinkTimer;
    /**
     * Rows of x, y offsets relative to the page origin, selected through keyToIndex. Rows 3 to 6
     * also give key 56 a spot per page through index + 3.
     */
    public int[][] positions = {
        {77, 114}, {104, 60}, {48, 71}, {71, 53}, {88, 83}, {64, 80}, {38, 102},
        {35, 71}, {39, 52}, {65, 51}, {94, 51}, {110, 81}, {111, 105}, {107, 128},
        {129, 85}, {130, 106}, {32, 70}, {56, 73}, {81, 69}, {105, 66}, {87, 97},
        {109, 99}, {131, 95}, {80, 78}
    };

    public MenuCursor(Scene parent) {
        this.parent = parent;
    }

    public void render(Graphics g) {
        // The black fill clears the margins around the centred page image.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(this.pageImage, this.originX, this.originY, Graphics.TOP | Graphics.LEFT);
        // blinkTimer runs 0 to 21. From 0 to 10 the from arrow is drawn last and sits on top; from
        // 11 to 21 the to arrow does. That gives a 22-tick cycle.
        if (this.showTo && this.showFrom) {
            if (this.blinkTimer > 10) {
                // The from arrow is shifted by -1,-1 and the to arrow by +1,+1, so both stay
                // visible when they mark the same spot.
                g.drawImage(this.fromArrowImage, (this.fromX + this.originX) - 1, (this.fromY + this.originY) - 1, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(this.toArrowImage, (this.toX + this.originX) + 1, (((this.toY * 0) + this.toY) + this.originY) + 1, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawImage(this.toArrowImage, (this.toX + this.originX) + 1, (this.toY + this.originY) + 1, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(this.fromArrowImage, (this.fromX + this.originX) - 1, (this.fromY + this.originY) - 1, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else {
            if (this.showTo) {
                g.drawImage(this.toArrowImage, (this.toX + this.originX) + 1, (this.toY + this.originY) + 1, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (this.showFrom) {
                g.drawImage(this.fromArrowImage, (this.fromX + this.originX) - 1, (this.fromY + this.originY) - 1, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    public void update() {
        // The close check comes first, so a close press in the same tick as a paging press wins.
        if (KeyState.consume(65536)) {
            close();
            return;
        }
        int lastIndex = this.index;
        // index is clamped to 0 to 3; updateArrows still runs when the clamp leaves index
        // unchanged.
        if (KeyState.consume(1024)) {
            if (this.index < 3) {
                this.index++;
            }
            updateArrows();
        } else if (KeyState.consume(2048)) {
            if (this.index > 0) {
                this.index--;
            }
            updateArrows();
        }
        // The page image is reloaded only when the page actually changed.
        if (lastIndex != this.index) {
            this.pageImage = null;
            this.pageImage = MediaLoader.getImage(6, 12 + this.index);
        }
        // blinkTimer advances only while both arrows are visible and holds its value otherwise.
        if (this.showTo && this.showFrom) {
            if (this.blinkTimer > 20) {
                this.blinkTimer = 0;
            } else {
                this.blinkTimer = this.blinkTimer + 1;
            }
        }
    }

    private void updateArrows() {
        // Key 56 is visible on pages 0 and 1 and takes its coordinates from row index + 3, so its
        // arrow moves with the page. Other keys keep the coordinates set in enter and show only on
        // the page that rowToPage gives for their row.
        if (this.fromKey == 56) {
            boolean fromVisible;
            if (this.index == 0 || this.index == 1) {
                fromVisible = true;
            } else {
                fromVisible = false;
            }
            this.showFrom = fromVisible;
            this.fromX = this.positions[this.index + 3][0];
            this.fromY = this.positions[this.index + 3][1];
        } else {
            // A key missing from keyToIndex gives -1, which rowToPage places on page 1.
            this.showFrom = rowToPage(keyToIndex(this.fromKey)) == this.index;
        }
        if (this.toKey == 56) {
            boolean toVisible;
            if (this.index == 0 || this.index == 1) {
                toVisible = true;
            } else {
                toVisible = false;
            }
            this.showTo = toVisible;
            this.toX = this.positions[this.index + 3][0];
            this.toY = this.positions[this.index + 3][1];
            return;
        }
        this.showTo = rowToPage(keyToIndex(this.toKey)) == this.index;
    }

    private void close() {
        this.pageImage = null;
        this.toArrowImage = null;
        this.fromArrowImage = null;
        GameCanvas2.setScene(this.parent);
    }

    /**
     * The starting page follows the to key when GameData.switches[0] is set, otherwise the from
     * key. Key 56 maps to row 0 or row 1, and both rows are on page 0.
     */
    public void enter() {
        this.toKey = GameData.values[0];
        this.fromKey = GameData.values[4];
        if (GameData.switches[0]) {
            this.index = rowToPage(this.toKey == 56 ? 0 : keyToIndex(this.toKey));
        } else {
            this.index = rowToPage(this.fromKey == 56 ? 1 : keyToIndex(this.fromKey));
        }
        this.toX = this.positions[keyToIndex(this.toKey)][0];
        this.toY = this.positions[keyToIndex(this.toKey)][1];
        this.fromX = this.positions[keyToIndex(this.fromKey)][0];
        this.fromY = this.positions[keyToIndex(this.fromKey)][1];
        this.pageImage = MediaLoader.getImage(6, 12 + this.index);
        // Centres the page; for example, a 200-pixel-wide image gives originX 20.
        this.originX = (240 - this.pageImage.getWidth()) >> 1;
        this.originY = (320 - this.pageImage.getHeight()) >> 1;
        this.fromArrowImage = MediaLoader.getImage(6, 16);
        this.toArrowImage = MediaLoader.getImage(6, 17);
        // Called last, so the key-56 arrows get their page-specific coordinates and both
        // visibility flags are set.
        updateArrows();
    }

    // Maps a key value to its row in positions, or -1 if it has none.
    private static int keyToIndex(int key) {
        switch (key) {
            case 5:
                return 0;
            case 21:
                return 21;
            case 33:
                return 1;
            case 34:
                return 2;
            case 35:
                return 10;
            case 36:
                return 5;
            case 39:
                return 18;
            case 40:
                return 17;
            case 41:
                return 6;
            case 42:
                return 23;
            case 43:
                return 13;
            case 45:
                return 9;
            case 46:
                return 19;
            case 47:
                return 7;
            case 48:
                return 15;
            case 49:
                return 8;
            case 50:
                return 12;
            case 51:
                return 14;
            case 52:
                return 22;
            case 56:
                return 3;
            case 57:
                return 11;
            case 59:
                return 20;
            case 61:
                return 16;
            default:
                return -1;
        }
    }

    // Maps a position row to the cursor page that shows it.
    private static int rowToPage(int row) {
        switch (row) {
            case 0:
            case 1:
            case 2:
            case 3:
                return 0;
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                return 2;
            case 23:
                return 3;
            // Every row not listed, including -1, falls to page 1.
            default:
                return 1;
        }
    }
}
