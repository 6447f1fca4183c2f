/*
 * Keeps a circular doubly linked list of objects around a sentinel header entry, so no link is
 * ever null once built and an empty list is the header pointing at itself. Values are appended,
 * removed by first equal match, fetched by index, copied to an array, or inserted in order through
 * Anchor.sortsBefore. A separate cursor walks the list through reset and next.
 */
package unnamed;

public final class EntryList {
	private Entry header = new Entry(null, null, null);
	public int size = 0;
	private Entry cursor = new Entry(null, null, null);

	public EntryList() {
		// The header links to itself both ways, so an empty list stops the loops at once.
		this.header.next = this.header.prev = this.header;
	}

	public final void add(Object o) {
		this.addBefore(o, this.header);
	}

	public final boolean remove(Object o) {
		Entry e;
		if (o == null) {
			for (e = this.header.next; e != this.header; e = e.next) {
				if (e.value == null) {
					this.unlink(e);
					return true;
				}
			}
		} else {
			for (e = this.header.next; e != this.header; e = e.next) {
				if (o.equals(e.value)) {
					this.unlink(e);
					return true;
				}
			}
		}
		return false;
	}

	public final Object get(int idx) {
		return this.entryAt(idx).value;
	}

	private Entry entryAt(int idx) {
		if (idx < 0 || idx >= this.size)
			throw new IndexOutOfBoundsException(
					new StringBuffer().append("Index: ").append(idx).append(", Size: ").append(this.size).toString());
		Entry e = this.header;
		// The walk starts from the nearer end: with size 6, index 1 takes 2 steps forward from the
		// header, and index 4 takes 2 steps back.
		if (idx < this.size >> 1) {
			for (int i = 0; i <= idx; ++i)
				e = e.next;
		} else {
			for (int i = this.size; i > idx; --i)
				e = e.prev;
		}
		return e;
	}

	private Entry addBefore(Object o, Entry e) {
		Entry newEntry;
		(newEntry = new Entry(o, e, e.prev)).prev.next = newEntry;
		newEntry.next.prev = newEntry;
		++this.size;
		return newEntry;
	}

	private void unlink(Entry e) {
		e.prev.next = e.next;
		e.next.prev = e.prev;
		--this.size;
	}

	public final Object[] toArray() {
		Object[] result = new Object[this.size];
		int idx = 0;
		Entry e;
		// Null values are skipped but the array keeps its full size, so any nulls end up as
		// trailing slots.
		for (e = this.header.next; e != this.header; e = e.next)
			if (e.value != null)
				result[idx++] = e.value;
		return result;
	}

	/**
	 * Call reset first. The starting cursor is a detached entry, and after the last real entry
	 * next returns the header's null value and then wraps around.
	 */
	public final Object next() {
		Object result = this.cursor.value;
		this.cursor = this.cursor.next;
		return result;
	}

	public final void reset() {
		this.cursor = this.header.next;
	}

	// Inserts before the first entry the new value sorts before, else at the end.
	public final void addSorted(Object o) {
		// The new entry starts linked as the tail. A match moves it before scan, and values must
		// be Anchor instances for the cast.
		Entry ins = new Entry(o, this.header, this.header.prev);
		Entry scan = this.header.next;
		while (scan != this.header) {
			if (((Anchor) ins.value).sortsBefore(scan.value)) {
				ins.prev = scan.prev;
				ins.next = scan;
				break;
			}
			scan = scan.next;
		}
		ins.prev.next = ins;
		ins.next.prev = ins;
		++this.size;
	}
}
