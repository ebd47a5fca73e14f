/*
 * Sorts lazily: on the first step it drains the whole source into a list and sorts it with the
 * comparator. It then hands out elements one by one through the base class's hasNext and next
 * fields.
 */
package app.util.iterators;

import com.annimon.stream.internal.Operators;
import com.annimon.stream.iterator.LsaExtIterator;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SortedIterator<T> extends LsaExtIterator<T> {
    private Iterator<T> sortedIterator;
    private final Iterator<? extends T> source;
    private final Comparator<? super T> comparator;

    public SortedIterator(Iterator<? extends T> source, Comparator<? super T> comparator) {
        this.source = source;
        this.comparator = comparator;
    }

    @Override
    protected void nextIteration() {
        if (!isInit) {
            // Needs a finite source; nothing is returned until every element has been read.
            List<T> items = Operators.toList(source);
            Collections.sort(items, comparator);
            sortedIterator = items.iterator();
        }

        hasNext = sortedIterator.hasNext();

        if (hasNext) {
            next = sortedIterator.next();
        }
    }
}
