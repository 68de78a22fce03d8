/*
 * Live entry-set view over a BackingMap. Size, iteration, clear, contains and remove all go
 * straight to the map, so changes show up on both sides. add always throws
 * UnsupportedOperationException through addEntry.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public final class EntrySetView extends EntrySetBase {
    public final BackingMap map;

    public EntrySetView(BackingMap map) {
        this.map = map;
    }

    @Override
    public boolean add(Object element) {
        return addEntry((Map.Entry) element);
    }

    @Override
    public int getSize() {
        return this.map.size();
    }

    @Override
    public Iterator iterator() {
        return new EntryIterator(this.map);
    }

    @Override
    public void clear() {
        this.map.clear();
    }

    @Override
    public boolean containsEntryInternal(Map.Entry entry) {
        // A null from get is ambiguous, so it counts as contained only if the entry's value is
        // null and the key is present. For example, key k mapped to null matches the entry (k,
        // null).
        Object obj = this.map.get(entry.getKey());
        if (obj != null) {
            return Intrinsics.areEqual(obj, entry.getValue());
        }
        return ((entry.getValue() == null) && this.map.containsKey(entry.getKey()));
    }

    @Override
    public boolean removeEntryInternal(Map.Entry entry) {
        return this.map.remove(entry.getKey(), entry.getValue());
    }

    public boolean addEntry(Map.Entry entry) {
        throw new UnsupportedOperationException();
    }
}
