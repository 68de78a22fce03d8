/*
 * Minimal untyped map-like store with lookup and insert by Object key.
 */
package unnamed;

public interface KeyValueStore {
	Object get(Object key);
	void put(Object key, Object value);
}
