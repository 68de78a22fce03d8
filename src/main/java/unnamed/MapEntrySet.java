/*
 * Base for a map's entry set that accepts only Map.Entry arguments. contains and remove return
 * false for any other object, including null, and otherwise defer to the subclass's matchesEntry
 * and removeEntry.
 */
package unnamed;

import java.util.Map;

public abstract class MapEntrySet extends BaseMutableSet {
    @Override
    public final boolean contains(Object o) {
        if (o instanceof Map.Entry) {
            return containsMapEntry((Map.Entry) o);
        }
        return false;
    }

    public final boolean containsMapEntry(Map.Entry entry) {
        return matchesEntry(entry);
    }

    public abstract boolean matchesEntry(Map.Entry entry);

    public abstract boolean removeEntry(Map.Entry entry);

    @Override
    public final boolean remove(Object o) {
        if (o instanceof Map.Entry) {
            return removeEntry((Map.Entry) o);
        }
        return false;
    }
}
