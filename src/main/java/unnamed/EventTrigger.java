package unnamed;

/**
 * A list of ObjectPair entries, plus active and done flags.
 */
public final class EventTrigger
{
    public boolean active;
    public boolean done;
    public ObjectPair[] entries;
}
