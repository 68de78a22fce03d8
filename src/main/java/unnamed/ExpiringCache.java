package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A map whose entries expire a fixed time after they were put; an expired entry reads as absent.
 */
public class ExpiringCache {

    public static final class Entry {
        public final Object value;
        public final long time;

        public Entry(Object value, long time) {
            this.value = value;
            this.time = time;
        }
    }

    public final long ttlMillis;
    public final Map<Object, Entry> entries = new HashMap<>();

    public ExpiringCache(long ttlMillis) {
        this.ttlMillis = ttlMillis;
    }

    public synchronized Object get(Object key) {
        return containsKey(key) ? entries.get(key).value : null;
    }

    /** True for an unexpired entry, also when its value is null (a cached "none"). */
    public synchronized boolean containsKey(Object key) {
        Entry entry = entries.get(key);
        if (entry != null && System.currentTimeMillis() - entry.time >= ttlMillis) {
            entries.remove(key);
            return false;
        }
        return entry != null;
    }

    public synchronized void put(Object key, Object value) {
        entries.put(key, new Entry(value, System.currentTimeMillis()));
    }

    public synchronized void remove(Object key) {
        entries.remove(key);
    }
}
