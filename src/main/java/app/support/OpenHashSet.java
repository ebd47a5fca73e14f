/*
 * Keeps a set of non-null values in one power-of-two array using open addressing with linear
 * probing: each value starts at its mixed hash masked to the table size and moves forward to the
 * next free slot on a collision. add doubles the array once size reaches threshold. remove closes
 * the gap by shifting later entries of the probe run back, so a lookup can stop at the first empty
 * slot without deletion markers. getTable returns the live array, including its empty slots.
 */
package app.support;

public final class OpenHashSet<T> {

    final float loadFactor;

    int mask;

    int size;

    int threshold;

    T[] table;

    /**
     * Constructs an empty set with a default initial capacity of 16 and load
     * factor of 0.75.
     */
    public OpenHashSet() {
        this(16, 0.75f);
    }

    /**
     * Constructs an empty set with the specified initial capacity and load factor.
     *
     * @param capacity the initial expected number of elements in the set.
     * @param loadFactor the fill ratio that triggers a resize.
     */
    public OpenHashSet(int capacity, float loadFactor) {
        this.loadFactor = loadFactor;

        // ensures the backing array's size is always
        // the nearest power-of-2
        int c = PowerOfTwo.roundUpToPowerOfTwo(capacity);

        // For a capacity of 10, c is 16, so mask is 15 and a load factor of 0.75 gives a threshold
        // of 12.
        this.mask = c - 1;
        this.threshold = (int) (loadFactor * c);

        @SuppressWarnings("unchecked")
        T[] a = (T[]) new Object[c];
        this.table = a;
    }

    static final int PHI_MIX = 0x9E3779B9;

    /**
     * Multiplies by a large odd constant and folds the top half into the bottom, so that masking
     * to a small table still depends on the high bits of hashCode.
     */
    static int hash(int h) {
        h *= PHI_MIX;
        return h ^ (h >>> 16);
    }

    public boolean add(T value) {
        final T[] a = table;
        final int m = mask;

        int pos = hash(value.hashCode()) & m;
        T curr = a[pos];
        if (curr != null) {
            if (curr.equals(value)) {
                return false;
            }

            for (; ; ) {
                pos = (pos + 1) & m;
                curr = a[pos];
                if (curr == null) {
                    break;
                }
                if (curr.equals(value)) {
                    return false;
                }
            }
        }
        a[pos] = value;
        // With the defaults, the 12th insertion doubles the table to 32 slots.
        if (++size >= threshold) {
            resize();
        }
        return true;
    }

    void resize() {
        T[] a = table;
        int i = a.length;
        int newCap = i << 1;
        int m = newCap - 1;

        @SuppressWarnings("unchecked")
        T[] b = (T[]) new Object[newCap];

        // Counts down size entries while scanning the old array backwards and skipping empty
        // slots, then reinserts each entry into the doubled array by linear probing.
        for (int j = size; j-- != 0; ) {
            while (a[--i] == null) ;
            int pos = hash(a[i].hashCode()) & m;
            if (b[pos] != null) {
                while (b[pos = (pos + 1) & m] != null) ;
            }
            b[pos] = a[i];
        }

        this.mask = m;
        this.threshold = (int) (newCap * loadFactor);
        this.table = b;
    }

    public boolean remove(T value) {
        final T[] a = table;
        final int m = mask;

        int pos = hash(value.hashCode()) & m;
        T curr = a[pos];
        if (curr == null) {
            return false;
        }
        if (curr.equals(value)) {
            return backshift(pos, a, m);
        }

        for (; ; ) {
            pos = (pos + 1) & m;
            curr = a[pos];
            if (curr == null) {
                return false;
            } else
            if (curr.equals(value)) {
                return backshift(pos, a, m);
            }
        }
    }

    boolean backshift(int pos, T[] a, int m) {
        size--;
        for (; ; ) {
            int last = pos;
            pos = (pos + 1) & m;
            for (; ; ) {
                T curr = a[pos];
                if (curr == null) {
                    a[last] = null;
                    return true;
                }
                int slot = hash(curr.hashCode()) & m;
                // Leaves curr in place when its home slot lies cyclically in (last, pos], and
                // otherwise moves it into the gap. For example, with last 3 and pos 5, an entry
                // whose home is 4 stays and one whose home is 2 moves to 3; the second form of the
                // test covers a run that wrapped past the end.
                if (last <= pos ? last >= slot || slot > pos : last >= slot && slot > pos) {
                    a[last] = curr;
                    break;
                }
                pos = (pos + 1) & m;
            }
        }
    }

    public Object[] getTable() {
        return table;
    }
}
