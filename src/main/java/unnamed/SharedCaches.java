/*
 * Holds two static CachedValue slots and a factory for sources. getOrCreateCache reads the second
 * slot and, if it is empty, stores a new Store built with no effects and 0, so later calls reuse
 * that store.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public abstract class SharedCaches {
    public static final CachedValue primaryCache = new CachedValue();
    public static final CachedValue cache = new CachedValue();

    public static final CachedValue getPrimaryCache() {
        return primaryCache;
    }

    public static final Store getOrCreateCache() {
        CachedValue cachedValue = cache;
        Store store = (Store) cachedValue.get();
        if (store == null) {
            store = new Store(new Effect[0], 0);
            cachedValue.set(store);
        }
        return store;
    }

    public static final PlayerBase3 createSource(Function0 producer) {
        return new SourceImpl(producer, null);
    }
}
