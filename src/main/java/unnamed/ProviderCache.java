/*
 * One shared instance wraps an LruCache that maps string keys to Environment2 values. A null key
 * is ignored: get returns null and put stores nothing.
 */
package unnamed;

/** An in-memory cache keyed by string, holding up to 20 entries. */
public class ProviderCache {

    public static final ProviderCache INSTANCE = new ProviderCache();

    public final LruCache cache;

    public ProviderCache() {
        cache = new LruCache(20);
    }

    public static ProviderCache getInstance() {
        return INSTANCE;
    }

    public Environment2 get(String key) {
        if (key == null) {
            return null;
        }
        // The cast holds because values are only added through put, which takes an Environment2.
        return (Environment2) cache.get(key);
    }

    public void put(String key, Environment2 resMgr) {
        if (key == null) {
            return;
        }
        cache.put(key, resMgr);
    }
}
