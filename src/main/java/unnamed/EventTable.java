package unnamed;

/**
 * A list of Frame entries, plus active and done flags.
 */
public final class EventTable
{
    public boolean active;
    public boolean done;
    public Frame[] entries;
}
