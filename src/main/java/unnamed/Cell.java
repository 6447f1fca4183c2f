/*
 * Fields-only holder that pairs a slot and an animeId with an array of image ids.
 */
package unnamed;

public final class Cell
{
    public int slot;
    public int animeId;
    public int[] imageIds;
}
