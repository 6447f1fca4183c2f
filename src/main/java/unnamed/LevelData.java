/*
 * Plain holder of a level's map and collision bytes, title, enemy and flag arrays.
 */
package unnamed;

public final class LevelData
{
    public byte[] mapData;
    public byte[] collisionData;
    public String title;
    public int[] enemyIds;
    public int[] enemyX;
    public boolean[] flags;
    public int[] enemyY;
    public boolean[] flagSet;
    public int[] weights;
}
