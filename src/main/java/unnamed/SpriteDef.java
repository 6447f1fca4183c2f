package unnamed;

/**
 * Arguments for MediaLoader.getFaceAnimation, used by Sprite(SpriteDef).
 */
public final class SpriteDef
{
    public int imageIndex;
    public int frameCount;
    public int[] frameData;
    public int cellWidth;
    public int cellHeight;
}
