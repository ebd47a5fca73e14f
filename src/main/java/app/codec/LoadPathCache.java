package app.codec;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import androidx.collection.ArrayMap;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.bumptech.glide.util.MultiClassKey;

/**
 * Потокобезопасный кэш "путей для загрузки" по набору классов данных, ресурса и перекодирования.
 */
public class LoadPathCache {
    /**
     * Stored in place of a null path, so a cached "no path" can be told apart from a missing
     * entry. For a missing entry, get returns null.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static final LoadPath<?, ?, ?> EMPTY_LOAD_PATH = new LoadPath(Object.class,
            Object.class, Object.class, Collections.singletonList(new DecodePath(Object.class, Object.class,
            Object.class, Collections.emptyList(),
            new UnitTranscoder(), null)), null);

    private final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> pathCache = new ArrayMap<>();
    /**
     * Holds at most one spare key. getAndSet(null) in obtainKey hands it to a single caller, so
     * two threads never mutate the same key.
     */
    private final AtomicReference<MultiClassKey> reusableKey = new AtomicReference<>();

    /**
     * Возвращает кэшированный путь загрузки для данного набора классов или {@code null}, если его нет в кэше.
     *
     * @param dataClass       Класс исходных данных.
     * @param resourceClass   Класс декодированного ресурса.
     * @param transcodeClass Класс перекодированного ресурса.
     */
    public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> get(Class<Data> dataClass,
                                                                                    Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
        LoadPath<?, ?, ?> result;
        MultiClassKey key = obtainKey(dataClass, resourceClass, transcodeClass);
        synchronized (pathCache) {
            result = pathCache.get(key);
        }
        // The key is handed back for reuse only after the lookup finishes. put always stores a new
        // key, so the mutable reusable key never ends up inside the map.
        reusableKey.set(key);

        @SuppressWarnings("unchecked")
        LoadPath<Data, TResource, Transcode> castResult = (LoadPath<Data, TResource, Transcode>) result;
        return castResult;
    }

    /**
     * Кэширует данный путь загрузки (даже если он {@code null}) для набора классов.
     *
     * @param dataClass       Класс исходных данных.
     * @param resourceClass   Класс исходных ресурсов.
     * @param transcodeClass Класс перекодированных ресурсов.
     * @param path            Путь загрузки; вместо {@code null} сохраняется пустой путь.
     */
    public void put(Class<?> dataClass, Class<?> resourceClass,
                    Class<?> transcodeClass, LoadPath<?, ?, ?> path) {
        synchronized (pathCache) {
            pathCache.put(new MultiClassKey(dataClass, resourceClass, transcodeClass), path == null ?
                    EMPTY_LOAD_PATH : path);
        }
    }

    /**
     * Возвращает {@code true}, если данный путь загрузки является кэшированным пустым путем.
     *
     * @param path The path to check.
     */
    public boolean isEmptyLoadPath(LoadPath<?, ?, ?> path) {
        // Compares with the shared empty path, which is what put stores for null.
        return EMPTY_LOAD_PATH.equals(path);
    }

    // берет ключ для повторного использования или создает новый
    private MultiClassKey obtainKey(Class<?> dataClass,
                               Class<?> resourceClass, Class<?> transcodeClass) {
        MultiClassKey key = reusableKey.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey();
        }
        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }
}
