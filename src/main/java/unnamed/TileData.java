/*
 * Plain holder of a tile grid's size, ids, solidity and attribute bytes.
 */
package unnamed;

public final class TileData
{
    public int width;
    public int height;
    public int[] tileIds;
    public boolean[] solid;
    public byte[] tileAttrs;
}
