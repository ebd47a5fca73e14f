/*
 * Lazily yields only the source elements that pass the predicate. hasNext looks ahead once and
 * caches the match; next hands it out and clears the cache, so repeated hasNext calls never skip
 * elements.
 */
package app.util.iterators;

import com.annimon.stream.function.Predicate;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class FilterIterator<T> implements Iterator<T> {

    private final Iterator<? extends T> source;
    private final Predicate<? super T> predicate;
    private T current;
    private boolean peeked;
    private boolean found;

    public FilterIterator(Iterator<? extends T> source, Predicate<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    /**
     * When the source runs dry, current may still hold a rejected element, but found being false
     * keeps it from being returned.
     */
    private void advance() {
        while (source.hasNext()) {
            current = source.next();
            if (predicate.test(current)) {
                found = true;
                return;
            }
        }

        found = false;
    }

    @Override
    public boolean hasNext() {
        if (!peeked) {
            advance();
            peeked = true;
        }

        return found;
    }

    @Override
    public T next() {
        if (!peeked) {
            // Calling next without calling hasNext first still performs the look-ahead.
            found = hasNext();
        }

        if (!found) {
            throw new NoSuchElementException();
        }

        peeked = false;
        return current;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("remove not supported");
    }
}
