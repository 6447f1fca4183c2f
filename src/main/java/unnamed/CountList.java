package unnamed;

/**
 * Holds, in ascending order, the array indexes whose count is above zero.
 */
public final class CountList {
    public EntryList list;

    public CountList() {
    }

    public void fill(int[] iArr) {
        this.list = new EntryList();
        int length = iArr.length;
        for (int i = 0; i < length; i++) {
            if (iArr[i] > 0) {
                this.list.add(new Integer(i));
            }
        }
    }

    public boolean increment(int[] iArr, int i) {
        if (this.list == null) {
            return false;
        }
        // With 8 entries listed, only a slot already present may grow, and a new slot is refused.
        if (this.list.size >= 8 && iArr[i] <= 0) {
            return false;
        }
        iArr[i] = iArr[i] + 1;
        fill(iArr);
        return true;
    }

    public boolean decrement(int[] iArr, int i) {
        if (this.list == null) {
            return false;
        }
        // i is a position in the list, not an array index. It must be below size(), because get
        // returns -1 otherwise.
        int i2 = get(i);
        if (iArr[i2] <= 0) {
            return false;
        }
        iArr[i2] = iArr[i2] - 1;
        fill(iArr);
        return true;
    }

    /**
     * Returns -1 before fill or when i is past the end.
     */
    public int get(int i) {
        if (this.list == null) {
            return -1;
        }
        if (i >= this.list.size) {
            return -1;
        }
        return ((Integer) this.list.get(i)).intValue();
    }

    public int[] toArray() {
        if (this.list == null) {
            return null;
        }
        int i = this.list.size;
        int[] iArr = new int[i];
        this.list.reset();
        for (int i2 = 0; i2 < i; i2++) {
            iArr[i2] = ((Integer) this.list.next()).intValue();
        }
        return iArr;
    }

    public int size() {
        if (this.list == null) {
            return 0;
        }
        return this.list.size;
    }
}
