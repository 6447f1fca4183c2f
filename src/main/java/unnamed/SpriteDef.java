package unnamed;

/**
 * Arguments for MediaLoader.getFaceAnimation, used by Sprite(SpriteDef).
 */
public final class SpriteDef
{
    public int slot;
    public int animeId;
    public int[] imageIds;
    public int cellWidth;
    public int cellHeight;
}
