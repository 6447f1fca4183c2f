package unnamed;

/**
 * Only public arrays and no logic; any agreement between them rests on callers.
 */
public final class SpriteSheet
{
    public short[] frameA;
    public short[] frameB;
    public short[] frameC;
    public short[] frameD;
    public int[] offsetsA;
    public int[] offsetsB;
    public int[] offsetsC;
    public int[] offsetsD;
    public short[] flagsA;
    public short[] flagsB;
    public short[] flagsC;
    public Object[] objects;
}
