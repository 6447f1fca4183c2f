package unnamed;

/**
 * A node of EntryList: the stored value and its neighbours in the circular list.
 */
public final class Entry
{
    public Object value;
    public Entry next;
    public Entry prev;

    public Entry(Object value, Entry next, Entry prev) {
        this.value = value;
        this.next = next;
        this.prev = prev;
    }
}
