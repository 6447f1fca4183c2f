/*
 * Plain field holder with no methods: a box, three int arrays and four more ints.
 */
package unnamed;

public final class Stats {

    public int x,  y,  width,  height;
    public int[] xs,  ys,  colors;
    public int hp,  attack,  defense,  speed;
}
