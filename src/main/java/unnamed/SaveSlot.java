package unnamed;

/**
 * One of the three save slots listed in the "GB2Record" store: whether it holds a save, and when
 * it was written.
 */
public final class SaveSlot
{
    public boolean saved;
    public int year, month, day, hour, minute;
}
