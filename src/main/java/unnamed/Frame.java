package unnamed;

/**
 * An entry code with its arguments, as stored in EventTable.entries.
 */
public final class Frame
{
    public int code;
    public Object[] args;
}
