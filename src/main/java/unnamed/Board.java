/*
 * Holds a board as a public array of ObjectPair cells.
 */
package unnamed;

public final class Board {
	public ObjectPair[] cells;
}
