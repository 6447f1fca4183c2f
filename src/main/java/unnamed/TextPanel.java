package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A box of UTF-8 text from a resource, wrapped to the box width; UP and DOWN scroll it a line.
 */
public final class TextPanel {
    private int width;
    private int height;
    private String[] lines;
    private int top;

    public TextPanel(int width, int height, String path) {
        this.width = width;
        this.height = height;
        String text = "";
        final InputStream stream = GameCanvas.openResource(this.getClass(), path);
        if (stream != null) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                int read;
                while ((read = stream.read()) != -1) {
                    // Line feeds stay, so wrapText breaks the lines there.
                    if (read != 13) {
                        out.write(read);
                    }
                }
                text = new String(out.toByteArray(), "UTF-8");
                stream.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.lines = Flags.wrapText(new String[]{text}, Fonts.defaultFont, width);
    }

    private int rows() {
        return this.height / Fonts.defaultFont.getHeight();
    }

    /**
     * The box is centred on the 240 px screen, x added; y is its top.
     */
    public final void paint(Graphics g, int x, int y) {
        int left = x + (240 - this.width) / 2;
        g.setColor(8301553);
        g.drawRect(left - 4, y - 4, this.width + 7, this.height + 7);
        g.setFont(Fonts.defaultFont);
        g.setColor(16777215);
        for (int i = 0; i < this.rows() && this.top + i < this.lines.length; i++) {
            g.drawString(this.lines[this.top + i], left, y + i * Fonts.defaultFont.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void update() {
        if (KeyState.consume(1024) && this.top > 0) {
            this.top--;
        }
        if (KeyState.consume(2048) && this.top < this.lines.length - this.rows()) {
            this.top++;
        }
    }
}
