package unnamed;

/**
 * One record of BaseScreen.slots, written and read back field for field by the save slots.
 */
public final class PageSlot
{
    public boolean found;
    public int hp, mp, exp, score, level, speed;
}
