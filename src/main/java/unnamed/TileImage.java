/*
 * Fields-only holder for pixel bytes, mask bytes and a palette list.
 */
package unnamed;

public final class TileImage
{
    public byte[] pixels;
    public byte[] mask;
    public EntryList palette;
}
