/*
 * Overlay scene that draws its parent underneath, dims it, shows a text panel and returns to the
 * parent on either of two key codes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PausePanel implements Scene {

    private TextPanel panel;
    private Scene parent;
    private int[] pixels;

    public PausePanel(Scene parent, String text) {
        this.panel = new TextPanel(200, 200, text);
        this.parent = parent;
        this.pixels = ImageUtil.createFilledArray(240, 16, 0x99000000);
    }

    public final void render(Graphics g) {
        this.parent.render(g);

        g.setFont(Fonts.font);
        // Twenty strips of 16 rows each, filled with 0x99000000, cover the full 320-pixel height,
        // and the final true makes drawRGB blend their alpha.
        for (int i = 0; i < 20; i++) {
            g.drawRGB(this.pixels, 0, 240, 0, i * 16, 240, 16, true);
        }

        this.panel.paint(g, 0, 60);
        ImageUtil.drawSoftKeys(g, "", "退出"); // soft keys
    }

    public final void update() {
        this.panel.update();
        if (KeyState.tapped(65536) || KeyState.tapped(49184)) {
            GameCanvas2.setScene(this.parent);
        }
    }

    public final void enter() {
    }
}
