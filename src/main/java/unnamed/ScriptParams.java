package unnamed;

/**
 * The settings command 46 reads before it picks a branch.
 */
public final class ScriptParams
{
    public int type;
}
