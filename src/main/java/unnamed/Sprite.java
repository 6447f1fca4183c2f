/*
 * Wraps an animated SpriteLayer loaded by MediaLoader, built from a Cell through getAnimation or
 * from a SpriteDef through getFaceAnimation. The sprite keeps position, flip and current frame;
 * the layer reads position and flip back through getX, getY and getFlip and calls markFinished
 * when its animation ends. animate advances the layer and draw paints it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Sprite
{
    public Sprite2 layer;
    public int posX;
    public int posY;
    public int frame;
    public boolean finished;
    public byte flip;
    
    public Sprite(final Cell cell) {
        super();
        try {
            // If loading throws, the error is printed and layer stays null.
            final SpriteSheet animation = MediaLoader.getAnimation(cell.slot, cell.animeId, cell.imageIds);
            this.layer = new SpriteLayer(animation, this);
            this.frame = this.layer.frameIndex;
            this.layer.setFrame(this.frame);
            this.finished = false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public Sprite(final SpriteDef spriteDef) {
        super();
        try {
            final SpriteSheet faceAnimation = MediaLoader.getFaceAnimation(spriteDef.slot, spriteDef.animeId, spriteDef.imageIds);
            this.layer = new SpriteLayer(faceAnimation, this);
            this.frame = this.layer.frameIndex;
            this.layer.setFrame(this.frame);
            this.finished = false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final int getX() {
        return this.posX;
    }
    
    public final int getY() {
        return this.posY;
    }
    
    public final byte getFlip() {
        return this.flip;
    }
    
    public final void markFinished() {
        this.finished = true;
    }
    
    public final void setFrame(final int frame) {
        // Asking for the frame already shown does nothing, so its animation keeps running; a
        // different frame restarts it and clears finished.
        if (this.frame != frame) {
            try {
                this.layer.setFrame(frame);
            }
            catch (Exception ex) {
                // A frame the layer rejects falls back to frame 0, but frame still records the
                // requested value.
                this.layer.setFrame(0);
            }
            this.frame = frame;
            this.finished = false;
        }
    }
    
    public final void setFrameNow(final int frame) {
        try {
            this.layer.setFrame(frame);
        }
        catch (Exception ex) {
            this.layer.setFrame(0);
        }
        this.frame = frame;
        this.finished = false;
    }
    
    public final void setPosition(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
    }
    
    public final void animate() {
        this.layer.advance();
    }
    
    public final void draw(final Graphics graphics) {
        this.layer.paint(graphics);
    }
}
