/*
 * Read-only Map.Entry pairing a key and value fixed at construction; either may be null, and
 * setValue always throws UnsupportedOperationException.
 */
package unnamed;

import java.util.Map;

public final class ImmutableEntry implements Map.Entry, IteratorMarker {
    public final Object key;
    public final Object value;

    public ImmutableEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override // java.util.Map.Entry
    public Object getKey() {
        return this.key;
    }

    @Override // java.util.Map.Entry
    public Object getValue() {
        return this.value;
    }

    @Override // java.util.Map.Entry
    public Object setValue(Object newValue) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
