/*
 * Shows one item's icon and name over a dimmed copy of the parent scene, and hands control back to
 * that parent on the next key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows one item, icon and name, over the dimmed parent; any key returns to the parent.
 */
public final class TransitionScene implements Scene {
    private Scene parent;
    private Image icon;
    private String name;
    private int[] pixels;

    public TransitionScene(Scene parent, int itemId) {
        this.parent = parent;
        this.icon = MediaLoader.getImage(4, GameData2.items[itemId].iconId);
        this.name = GameData2.items[itemId].name;
        // A single 240x16 strip of translucent black is built once; render draws it 20 times,
        // which covers 320 rows.
        this.pixels = ImageUtil.createFilledArray(240, 16, 0x99000000);
    }

    public final void render(Graphics g) {
        // The parent is drawn first, so the dimming and the item sit on top of it.
        this.parent.render(g);
        for (int i = 0; i < 20; i++) {
            g.drawRGB(this.pixels, 0, 240, 0, i * 16, 240, 16, true);
        }
        g.drawImage(this.icon, 120, 156, Graphics.BOTTOM | Graphics.HCENTER);
        g.setFont(Fonts.font);
        ImageUtil.drawOutlinedString(g, this.name, 120, 160, Graphics.TOP | Graphics.HCENTER, 16777215, 7199743);
    }

    public final void update() {
        if (KeyState.anyInput()) {
            // Input is cleared before switching, so the key that closes this scene is not also
            // read by the parent.
            KeyState.clearInput();
            GameCanvas2.setScene(this.parent);
        }
    }

    public final void enter() {
    }
}
