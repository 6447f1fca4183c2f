package unnamed;

/**
 * Public-field holder with no logic; callers keep its values consistent.
 */
public final class Cell
{
    public int posX;
    public int posY;
    public int[] cells;
}
