/*
 * Keeps the indices of a caller-owned counts array whose value is above zero, as a list of Integer
 * values rebuilt from scratch after each change. increment and decrement edit the array, then
 * refill the list. get and toArray read the list. Before fill has run, the methods return false,
 * -1, null or 0.
 */
package unnamed;

public final class CountList {
    /**
     * Indices are in ascending order, because fill walks the array from 0.
     */
    public EntryList list;

    public CountList() {
    }

    public void fill(int[] counts) {
        this.list = new EntryList();
        int length = counts.length;
        for (int i = 0; i < length; i++) {
            if (counts[i] > 0) {
                this.list.add(new Integer(i));
            }
        }
    }

    /**
     * Once the list holds 8 or more indices, only an index already present (count above 0) can be
     * incremented, so no new index is added past that size.
     */
    public boolean increment(int[] counts, int index) {
        if (this.list == null) {
            return false;
        }
        if (this.list.size >= 8 && counts[index] <= 0) {
            return false;
        }
        counts[index] = counts[index] + 1;
        fill(counts);
        return true;
    }

    public boolean decrement(int[] counts, int position) {
        if (this.list == null) {
            return false;
        }
        // position is a position in the list, not an array index. It must be below size(), because
        // get returns -1 otherwise.
        int index = get(position);
        // The count is not taken below zero; when it reaches 0, the refill drops the index and
        // later positions shift down. For example, list [2, 5] with counts[2] == 1 becomes [5]
        // after decrementing position 0.
        if (counts[index] <= 0) {
            return false;
        }
        counts[index] = counts[index] - 1;
        fill(counts);
        return true;
    }

    /**
     * Returns -1 before fill or when position is past the end.
     */
    public int get(int position) {
        if (this.list == null) {
            return -1;
        }
        if (position >= this.list.size) {
            return -1;
        }
        return ((Integer) this.list.get(position)).intValue();
    }

    public int[] toArray() {
        if (this.list == null) {
            return null;
        }
        int size = this.list.size;
        int[] result = new int[size];
        this.list.reset();
        for (int i = 0; i < size; i++) {
            result[i] = ((Integer) this.list.next()).intValue();
        }
        return result;
    }

    public int size() {
        if (this.list == null) {
            return 0;
        }
        return this.list.size;
    }
}
