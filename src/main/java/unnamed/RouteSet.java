package unnamed;

/**
 * A move route: its steps in order, whether it starts over after the last step, and whether the
 * steps run from the last to the first.
 */
public final class RouteSet
{
    public ObjectPair[] pairs;
    public boolean looping;
    public boolean reversed;
}
