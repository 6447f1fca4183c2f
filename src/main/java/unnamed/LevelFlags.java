/*
 * Plain field holder with no methods, for one int array and two boolean arrays.
 */
package unnamed;

public final class LevelFlags {

    public int[] values;
    public boolean[] flags;
    public boolean[] visited;
}
