/*
 * Groups three public arrays of ints, boolean flags and bytes.
 */
package unnamed;

public final class Buffers {
	public int[] ints;
	public boolean[] flags;
	public byte[] bytes;
}
