/*
 * Fields-only container of parallel short and int tables, named for animation ranges, frames,
 * elements and shapes, plus an array of images; it has no behaviour.
 */
package unnamed;

public final class SpriteSheet
{
    public short[] animRanges;
    public short[] frameSteps;
    public short[] elements;
    public short[] imageRegions;
    public int[] arcs;
    public int[] lines;
    public int[] rects;
    public int[] roundRects;
    public short[] markerSizes;
    public short[] elementRanges;
    public short[] frameBounds;
    public Object[] images;
}
