/*
 * Key-value store whose whole backing map is held through a weak or soft reference, so the garbage
 * collector may drop every entry at once. get returns null when there is no map or it was
 * collected. put rebuilds an empty synchronized map when needed, then stores the entry.
 */
package unnamed;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ReferenceMapCache implements KeyValueStore {

    /**
     * Volatile so a map published by one thread's put is seen by other threads' get.
     */
    public volatile Reference<Map<Object, Object>> mapRef = null;

    // 1 holds the map weakly, any other value softly.
    public int referenceType = 0;
    public int initialCapacity = 16;

    public ReferenceMapCache() {
    }

    @Override
    public Object get(Object key) {
        Reference<Map<Object, Object>> ref = mapRef;
        if (ref != null) {
            Map<Object, Object> map = ref.get();
            if (map != null) {
                return map.get(key);
            }
        }
        return null;
    }

    @Override
    public void put(Object key, Object value) {
        Reference<Map<Object, Object>> ref = mapRef;
        Map<Object, Object> map = null;
        if (ref != null) {
            map = ref.get();
        }
        // Once the map has been collected, every earlier entry is gone and only the new key
        // exists.
        if (map == null) {
            map = Collections.synchronizedMap(new HashMap<Object, Object>(initialCapacity));
            // referenceType is read only when a map is created, so changing it later affects only
            // the next recreated map.
            mapRef = (referenceType == 1)
                    ? new WeakReference<Map<Object, Object>>(map)
                    : new SoftReference<Map<Object, Object>>(map);
        }
        map.put(key, value);
    }

}
