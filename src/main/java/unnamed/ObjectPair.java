package unnamed;

/**
 * An entry code with its arguments, as stored in EventTrigger.entries.
 */
public final class ObjectPair
{
    public int code;
    public Object[] items;
}
