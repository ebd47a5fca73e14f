package app.codec;

import com.bumptech.glide.load.ResourceDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Содержит сгруппированные по ключам списки декодеров, которые декодируют данные в ресурс.
 */
public class DecoderRegistry {
    /**
     * The order of keys decides the order of results in getDecoders and getResourceClasses. A key
     * is appended on its first use.
     */
    private final List<String> keys = new ArrayList<>();
    private final Map<String, List<DecoderEntry<?, ?>>> entriesByKey = new HashMap<>();

    private synchronized List<DecoderEntry<?, ?>> getOrCreateEntries(String key) {
        if (!keys.contains(key)) {
            keys.add(key);
        }
        List<DecoderEntry<?, ?>> entries = entriesByKey.get(key);
        if (entries == null) {
            entries = new ArrayList<>();
            entriesByKey.put(key, entries);
        }
        return entries;
    }

    /**
     * Добавляет в список с данным ключом декодер, который декодирует данные заданного класса в ресурс заданного класса.
     *
     * @param <T>         Тип декодируемых данных.
     * @param <R>        Класс ресурса, получаемого декодером.
     * @param key         Ключ списка, в который добавляется декодер.
     * @param decoder     Зарегистрированный декодер.
     * @param dataClass   Класс данных, который может быть распакован декодером.
     * @param resourceClass Класс ресурса, который может быть получен декодером.
     */
    public synchronized <T, R> void add(String key,
                                        ResourceDecoder<T, R> decoder, Class<T> dataClass,
                                        Class<R> resourceClass) {
        List<DecoderEntry<?, ?>> entries = getOrCreateEntries(key);
        DecoderEntry<T, R> entry = new DecoderEntry<>(dataClass, resourceClass, decoder);
        entries.add(entry);
    }

    /**
     * Возвращает в порядке ключей декодеры, которые могут декодировать данные заданного класса в ресурс заданного класса.
     *
     * @param <T>        Тип декодируемых данных.
     * @param <R>       Класс ресурса, получаемого декодером.
     * @param dataClass  Класс данных.
     * @param resourceClass Класс ресурса, который может быть получен декодером.
     */
    public synchronized <T, R> List<ResourceDecoder<T, R>> getDecoders(Class<T> dataClass,
                                                                       Class<R> resourceClass) {
        List<ResourceDecoder<T, R>> result = new ArrayList<>();

        for (final String key : keys) {
            List<DecoderEntry<?, ?>> entries = entriesByKey.get(key);
            // setKeyOrder can list keys that have no decoders yet, so a key may have no entries.
            if (entries == null) {
                continue;
            }
            for (DecoderEntry<?, ?> entry : entries) {
                // Within a key, decoders keep the order in which they were added.
                if (entry.matches(dataClass, resourceClass)) {
                    // Cast is safe because of add operation and the fact that #matches is true.
                    @SuppressWarnings("unchecked") DecoderEntry<T, R> castEntry = (DecoderEntry<T, R>) entry;
                    result.add(castEntry.decoder);
                }
            }
        }
        return result;
    }

    public synchronized <T, R> List<Class<R>> getResourceClasses(Class<T> dataClass,
                                                                 Class<R> resourceClass) {
        List<Class<R>> result = new ArrayList<>();

        for (final String key : keys) {
            List<DecoderEntry<?, ?>> entries = entriesByKey.get(key);
            if (entries == null) {
                continue;
            }
            for (DecoderEntry<?, ?> entry : entries) {
                // Each resource class is listed once, at the first key that yields it.
                if (entry.matches(dataClass, resourceClass)
                        && !result.contains(entry.resourceClass)) {
                    // Cast is safe because of #add and the fact that #matches is true.
                    @SuppressWarnings("unchecked")
                    Class<R> entryResourceClass = (Class<R>) entry.resourceClass;
                    result.add(entryResourceClass);
                }
            }
        }
        return result;
    }

    /**
     * Listed keys come first in the given order. Previous keys that are not listed follow in their
     * old relative order. Given [b] with keys [a, b, c], the order becomes [b, a, c].
     */
    public synchronized void setKeyOrder(List<String> keys) {
        List<String> previousKeys = new ArrayList<>(this.keys);
        this.keys.clear();
        for (String key : keys) {
            this.keys.add(key);
        }
        for (String previousKey : previousKeys) {
            if (!keys.contains(previousKey)) {
                this.keys.add(previousKey);
            }
        }
    }

    private static class DecoderEntry<T, R> {
        private final Class<T> dataClass;
        final ResourceDecoder<T, R> decoder;
        final Class<R> resourceClass;

        public DecoderEntry(Class<T> dataClass, Class<R> resourceClass,
                ResourceDecoder<T, R> decoder) {
            this.dataClass = dataClass;
            this.resourceClass = resourceClass;
            this.decoder = decoder;
        }

        /**
         * The entry's data class must be the same as or a supertype of the requested one, and its
         * resource class the same as or a subtype of the requested one. An entry for (InputStream,
         * String) matches a request for (FileInputStream, Object).
         */
        public boolean matches(Class<?> dataClass, Class<?> resourceClass) {
            return this.dataClass.isAssignableFrom(dataClass)
                    && resourceClass.isAssignableFrom(this.resourceClass);
        }
    }
}
