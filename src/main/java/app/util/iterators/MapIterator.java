/*
 * Applies the mapper lazily, one source element per step; hasNext defers to the source, so output
 * length equals input length.
 */
package app.util.iterators;

import app.callbacks.ValueMapper;
import com.annimon.stream.iterator.LsaIterator;

import java.util.Iterator;

public class MapIterator<T, R> extends LsaIterator<R> {
    private final Iterator<? extends T> source;
    private final ValueMapper<? super T, ? extends R> mapper;

    public MapIterator(Iterator<? extends T> source, ValueMapper<? super T, ? extends R> mapper) {
        super();
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public R nextIteration() {
        return mapper.map(source.next());
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }
}
