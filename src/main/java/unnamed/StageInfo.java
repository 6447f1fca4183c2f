/*
 * Plain holder of one stage's name, level, coin count, start position and per-stage arrays, with
 * no logic.
 */
package unnamed;

public final class StageInfo
{
    public String stageName;
    public int level;
    public int coinCount;
    public int startX;
    public int startY;
    public int[] monsterIds;
    public int[][] layout;
    public int[] itemIds;
    public boolean[] unlocked;
    public int[] rewards;
    public int[] timers;
}
