package unnamed;

/**
 * Connects a Sprite2 to its owning Sprite: position and flip flags are read from it, and the
 * end of an animation is reported to it.
 */
public final class SpriteLayer extends Sprite2
{
    private Sprite sprite;
    
    public SpriteLayer(final SpriteSheet spriteSheet, final Sprite sprite) {
        super(spriteSheet);
        this.sprite = sprite;
    }
    
    public final void onAnimationEnd() {
        this.sprite.markFinished();
    }
    
    public final byte getFlip() {
        return this.sprite.getFlip();
    }
    
    public final int getOriginX() {
        return this.sprite.getX();
    }
    
    public final int getOriginY() {
        return this.sprite.getY();
    }
}
