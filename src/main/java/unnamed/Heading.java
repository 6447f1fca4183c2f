package unnamed;

/**
 * The mushroom status of one character (GameData.mushroom, and mushroomAlt while switches[0] is on).
 * Rolls 0-2 of the red mushroom (item 5) make the character faster by 1, 2 or 4 pixels a step,
 * roll 3 swaps the directions, roll 4 and item 6 clear the effect. An effect lasts DURATION
 * drained steps. step never goes below 0, so speed + step stays at least 1.
 */
public final class Heading
{
    private static final int DURATION = 300;
    /**
     * Added to the character's speed for each move.
     */
    public int step;
    private boolean reversed;
    private int stepsLeft;

    public final boolean isReversed()
    {
        return reversed;
    }

    /**
     * Called once per drained step; the effect ends when its count reaches 0.
     */
    public final void update()
    {
        if (stepsLeft > 0 && --stepsLeft == 0)
        {
            cure();
        }
    }

    public final void speedUpSmall()
    {
        cure();
        step = 1;
        stepsLeft = DURATION;
    }

    public final void speedUpMedium()
    {
        cure();
        step = 2;
        stepsLeft = DURATION;
    }

    public final void speedUpLarge()
    {
        cure();
        step = 4;
        stepsLeft = DURATION;
    }

    public final void reverse()
    {
        cure();
        reversed = true;
        stepsLeft = DURATION;
    }

    public final void cure()
    {
        step = 0;
        reversed = false;
        stepsLeft = 0;
    }
}
