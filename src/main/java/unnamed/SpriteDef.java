package unnamed;

/**
 * Arguments for TileFactory.getFaceAnimation, used by NumberHud(SpriteDef).
 */
public final class SpriteDef
{
    public int imageIndex;
    public int frameCount;
    public int[] frameData;
    public int cellWidth;
    public int cellHeight;
}
