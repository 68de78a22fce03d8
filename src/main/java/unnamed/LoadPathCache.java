/*
 * Thread-safe cache mapping a (data, resource, transcode) class triple to a list of classes.
 * Lookups reuse one pooled key held in keyRef to avoid allocating, while stores always build a new
 * key so keys kept in the map are never changed later.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class LoadPathCache {
    public final AtomicReference<MultiClassKey> keyRef = new AtomicReference();
    public final SimpleArrayMap<MultiClassKey, List<Class<?>>> cache = new SimpleArrayMap();

    /**
     * getAndSet(null) claims the pooled key for this thread alone; a concurrent caller finds null
     * and builds its own key, so no two threads change one key at once.
     */
    public List<Class<?>> get(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        // Reuses a pooled key to avoid an allocation per lookup.
        MultiClassKey key = keyRef.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey(dataClass, resourceClass, transcodeClass);
        } else {
            key.set(dataClass, resourceClass, transcodeClass);
        }

        List<Class<?>> result;
        synchronized (cache) {
            result = cache.get(key);
        }
        // The key is returned to the pool only after the lookup ends; if two threads return keys,
        // the last set wins.
        keyRef.set(key);

        return result;
    }

    public void put(
            Class<?> dataClass,
            Class<?> resourceClass,
            Class<?> transcodeClass,
            List<Class<?>> path) {
        synchronized (cache) {
            // A fresh key is needed because the map keeps it, and the pooled key is changed by
            // later lookups.
            cache.put(new MultiClassKey(dataClass, resourceClass, transcodeClass), path);
        }
    }
}
