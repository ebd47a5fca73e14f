package image.pool;

import java.util.Queue;

import com.bumptech.glide.load.engine.bitmap_recycle.Poolable;
import com.bumptech.glide.util.Util;

/**
 * Maintain a fixed size pool of objects.
 *
 * @param <T> The type of object this pool will store.
 */
abstract class ObjectPool<T extends Poolable> {
    private static final int COUNT = 20;
    /**
     * Holds at most COUNT idle objects.
     */
    private final Queue<T> pool = Util.createQueue(COUNT);

    abstract T create();

    /**
     * Returns null only if create() does.
     */
    T acquire() {
        T result = pool.poll();
        if (result == null) {
            // No objects available, create a new object for use.
            result = create();
        }
        return result;
    }

    /**
     * Objects released while COUNT are already held are dropped and left to garbage collection.
     */
    public void release(T bitmap) {
        if (pool.size() < COUNT)
            pool.offer(bitmap);
    }
}
