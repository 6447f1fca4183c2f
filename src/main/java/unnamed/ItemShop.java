/*
 * Runs a purchase menu with six entries, and each entry is tied by index to one code in itemCodes.
 * enter loads the background, pedestal, highlight strip and animated sprite, so it must run before
 * render or update use them. update reads KeyState masks to move the selection, try a purchase or
 * return to the parent scene. render draws the list and, while message is set, a box that blocks
 * menu input until it is dismissed. Only state 0 does anything.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemShop implements Scene {
    private Scene parent;
    private Image background;
    private Image pedestal;
    private Image highlight;
    private Sprite effect;
    private int selected;
    private int state;
    private int tick;
    /**
     * Parallel to itemNames: entry i is checked against Flags and handled in update by its code
     * itemCodes[i].
     */
    private static final byte[] itemCodes = new byte[]{1, 2, 5, 6, 8, 9};
    private static final String[] itemNames = new String[]{"购买蘑菇", "神奇钥匙", "清除迷雾", "伙伴保护", "火纹钥匙", "水纹钥匙"};
    private String message = null;
    private String detail = null;

    public ItemShop(Scene parent) {
        this.parent = parent;
    }

    public final void render(Graphics g) {
        switch (this.state) {
            case 0:
                g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.effect.draw(g);
                g.drawImage(this.pedestal, 120, 200, Graphics.HCENTER | Graphics.VCENTER);
                // With six names, baseY is 200 - 25 * 5 / 2 = 200 - 62 = 138 under integer
                // division, and entry i sits at baseY + 25 * i.
                int baseY;
                // the highlight image holds 5 stacked frames; clip to one and pick it by tick
                g.setClip(120 - this.highlight.getWidth() / 2, (baseY = 200 - 25 * (itemNames.length - 1) / 2) + 25 * this.selected - (this.highlight.getHeight() / 5) / 2, this.highlight.getWidth(), this.highlight.getHeight() / 5);
                // Math.abs(tick % 9 - 4) runs 4, 3, 2, 1, 0, 1, 2, 3, 4 over nine ticks and shifts
                // the image up by that many frame heights, so the clip shows a back-and-forth
                // animation; tick only advances while no message is shown.
                g.drawImage(this.highlight, 120, baseY + 25 * this.selected - (this.highlight.getHeight() / 5) / 2 - this.highlight.getHeight() / 5 * Math.abs(this.tick % 9 - 5 + 1), Graphics.TOP | Graphics.HCENTER);
                // Restores the full 240 by 320 clip so the text below is not cut to the highlight
                // row.
                g.setClip(0, 0, 240, 320);

                for (int i = 0; i < itemNames.length; ++i) {
                    ImageUtil.drawOutlinedString(g, itemNames[i], 120, baseY + 25 * i + 10, Graphics.BOTTOM | Graphics.HCENTER, 16777215, 7199743);
                }

                // The box spans x 60 to 180 and y 137 to 183, centred on y 160, with three nested
                // one-pixel borders.
                if (this.message != null) {
                    g.setColor(0);
                    g.fillRect(60, 137, 120, 46);
                    g.setColor(2303370);
                    g.drawRect(60, 137, 120 - 1, 46 - 1);
                    g.drawRect(62, 139, 115, 41);
                    g.setColor(8301553);
                    g.drawRect(61, 138, 117, 43);
                    g.setColor(16777215);
                    // The first line is anchored at its bottom centre and the second at its top
                    // centre, so two lines meet at y 160.
                    if (this.detail == null) {
                        g.drawString(this.message, 120, 170, Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        g.drawString(this.message, 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawString(this.detail, 120, 160, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                break;
            default:
                break;
        }
    }

    public final void update() {
        switch (this.state) {
            case 0:
                this.effect.animate();
                // While a message is shown, only the confirm mask is read. 49184 combines the
                // masks for key -6, FIRE and digit 5.
                if (this.message != null) {
                    if (KeyState.consume(49184)) {
                        this.message = null;
                        this.detail = null;
                    }
                } else {
                    ++this.tick;
                    if (KeyState.consume(1024)) {
                        // Adding length minus one before the modulo wraps upward without going
                        // negative: from 0 it gives (0 + 5) % 6 = 5.
                        this.selected = (this.selected + itemNames.length - 1) % itemNames.length;
                    } else if (KeyState.consume(2048)) {
                        this.selected = (this.selected + 1) % itemNames.length;
                    }

                    if (KeyState.consume(49184)) {
                        if (Flags.isActivated(itemCodes[this.selected])) {
                            this.message = "项目已激活";
                            this.detail = "无需再次购买";
                        } else {
                            // Clearing all input here also drops a back-key press from the same
                            // frame, so the check below cannot fire after a purchase attempt.
                            KeyState.clearInput();
                            // If the code is neither activated nor unlocked, nothing is granted
                            // and no message appears.
                            if (Flags.isUnlocked(itemCodes[this.selected])) {
                                switch (itemCodes[this.selected]) {
                                    case 1:
                                        grantRandomItems(8);
                                        grantRandomItems(2);
                                        break;
                                    case 2:
                                        addItem(9);
                                        grantRandomItems(2);
                                        break;
                                    case 5:
                                        grantRandomItems(2);
                                        break;
                                    case 6:
                                        GameData.values[16] = 20000;
                                        GameData.values[17] = 20000;
                                        break;
                                    case 8:
                                        addItem(7);
                                        grantRandomItems(2);
                                        break;
                                    case 9:
                                        addItem(8);
                                        grantRandomItems(2);
                                }
                            }
                        }
                    }

                    // 65536 is the mask for key -7. On that key, the parent scene given to the
                    // constructor becomes current.
                    if (KeyState.consume(65536)) {
                        GameCanvas2.setScene(this.parent);
                    }
                }
        }
    }

    public final void enter() {
        this.background = MediaLoader.getImage(1, 2);
        this.effect = new Sprite(GameData2.images[39]);

        byte[] imageData = MediaLoader.readResource("/media/m_g_anime", 49);
        this.pedestal = Image.createImage(imageData, 0, imageData.length);

        imageData = MediaLoader.readResource("/media/m_g_anime", 52);
        this.highlight = Image.createImage(imageData, 0, imageData.length);
    }

    /**
     * Calls addItem once per count with an id from ImageUtil.randomInRange(5, 6); a count of zero
     * or less adds nothing.
     */
    private static void grantRandomItems(int times) {
        for (int i = 0; i < times; ++i) {
            addItem(ImageUtil.randomInRange(5, 6));
        }

    }

    /**
     * GameData.switches[0] chooses which of the two count arrays gets the increment, and id must
     * be a valid index in that array.
     */
    private static void addItem(int id) {
        if (GameData.switches[0]) {
            ++GameData.listB[id];
        } else {
            ++GameData.listA[id];
        }

    }
}
