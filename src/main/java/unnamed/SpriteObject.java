package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteObject
{
    public Sprite sprite;
    public int facing;
    public int state;
    public int posX;
    public int posY;
    public int animIndex;
    
    public SpriteObject(final int x, final int y) {
        super();
        // The sprite is built only when the player has a sprite and member 0 has a non-negative
        // index; otherwise it stays null.
        if (GameData.player.sprite != null && GameData.members[0].spriteIndex >= 0) {
            this.animIndex = GameData.members[0].spriteIndex;
            this.sprite = new Sprite(GameData2.images[this.animIndex]);
            this.sprite.flip = 2;
            // Facing sits above the low two bits, so state must stay below 4. Facing 3 with state
            // 1 gives frame 13.
            this.sprite.setFrame((this.facing << 2 | this.state));
            this.sprite.setPosition(this.posX, this.posY);
        }
    }
    
    // Redraws this sprite once inside each clip rectangle reported by the given sprite's layer.
    public final void drawClipped(final Graphics graphics, final Sprite clipSprite) {
        final int markerCount;
        // With no markers nothing is drawn, and the clip is left untouched.
        if ((markerCount = clipSprite.layer.countMarkers()) == 0) {
            return;
        }
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        for (int i = 0; i < markerCount; ++i) {
            final int[] rect = clipSprite.layer.getMarkerCoords(i);
            graphics.setClip(GameData.mapOriginX + rect[0] + clipSprite.posX, GameData.mapOriginY + rect[1] + clipSprite.posY, rect[2], rect[3]);
            this.sprite.draw(graphics);
        }
        // Restores the caller's clip so later drawing is not limited to the last marker's
        // rectangle.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    public final void syncWithPlayer() {
        this.posX = GameData.player.posX;
        this.posY = GameData.player.posY;
        this.facing = GameData.player.direction;
        this.state = GameData.player.moved;
        // The sprite is built when missing and rebuilt only when member 0's index changes, so its
        // animation keeps running between frames on the same map.
        if (this.sprite == null || this.animIndex != GameData.members[0].spriteIndex) {
            this.animIndex = GameData.members[0].spriteIndex;
            this.sprite = new Sprite(GameData2.images[this.animIndex]);
            this.sprite.flip = 2;
        }
        this.sprite.setFrame((this.facing << 2 | this.state));
        // Screen position is the global offset plus the world position minus the renderer's view
        // origin.
        this.sprite.setPosition(GameData.mapOriginX + this.posX - GameData.renderer.offsetX, GameData.mapOriginY + this.posY - GameData.renderer.offsetY);
        this.sprite.animate();
    }
}
