/*
 * Base for the pages a GameScene steps and draws each frame, with two effects a page can call once
 * per frame: a full-screen colour fill and a random vertical sway.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen
{
    public boolean fillActive;
    public int fillColor;
    public int fillFrames;
    public boolean swayActive;
    public int swayAmplitude;
    public int swayFrames;
    public int offsetX;
    public int offsetY;
    public Anchor[] objects;
    /**
     * Static and allocated up front, because loading a save fills it before the next page exists.
     */
    public static PageSlot[] slots = new PageSlot[4];
    static {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new PageSlot();
        }
    }
    public int pendingTargetX;
    public int pendingTargetY;
    
    public abstract void step();
    
    public abstract void draw(final Graphics graphics);
    
    public final void fillScreen(final Graphics graphics) {
        graphics.setColor(this.fillColor);
        graphics.fillRect(0, 0, 240, 320);
        // The post-decrement ends the fill late: with fillFrames 2 the checks see 2, 1, 0 and -1,
        // so the screen is filled on four calls and fillActive drops on the fourth.
        if (this.fillFrames-- < 0) {
            this.fillActive = false;
        }
    }
    
    public final void swayScreen(final Graphics graphics) {
        graphics.translate(0, ImageUtil.randomInRange(-this.swayAmplitude, this.swayAmplitude));
        // With swayFrames 2 the checks see 2, 1 and 0, so the sway runs for three calls, and the
        // last also translates back by offsetX and offsetY.
        if (this.swayFrames-- <= 0) {
            this.swayActive = false;
            graphics.translate(-this.offsetX, -this.offsetY);
        }
    }
}
