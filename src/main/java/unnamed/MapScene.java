package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture page (screen page type 1): a background, one panel animation and the page's script.
 */
public final class MapScene extends BaseScreen
{
    public Sprite panel;
    private Image background;
    private GameCanvas3 script;

    /**
     * Reads int background (MediaLoader.getImage(1, i), -1 none), int panel (GameData2.images),
     * int x, int y (panel position), int n, then n commands of int code and its items.
     */
    public MapScene(DataInputStream stream)
    {
        this.script = new GameCanvas3();
        try
        {
            int backgroundIndex = stream.readInt();
            if (backgroundIndex >= 0)
            {
                this.background = MediaLoader.getImage(1, backgroundIndex);
            }
            this.panel = new Sprite(GameData2.images[stream.readInt()]);
            int x = stream.readInt();
            this.panel.setPosition(x, stream.readInt());
            this.script.commands = GameData2.readCommands(stream);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        this.script.start();
    }

    public final void step()
    {
        this.script.runScript();
        this.panel.animate();
    }

    /**
     * Same fill and sway handling as Stage.draw: while a fill runs with fillFrames at 0 or more,
     * it replaces the page.
     */
    public final void draw(Graphics g)
    {
        if (fillActive)
        {
            fillScreen(g);

            if (fillFrames >= 0)
            {
                return;
            }
        }

        if (swayActive)
        {
            swayScreen(g);
        }

        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (this.background != null)
        {
            g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        this.panel.draw(g);
    }
}
