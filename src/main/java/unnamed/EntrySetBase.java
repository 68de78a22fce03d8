/*
 * Entry set base that narrows the Object-typed contains and remove to Map.Entry: anything else
 * returns false, a null entry returns false, and only a non-null entry reaches the subclass hooks
 * containsEntryInternal and removeEntryInternal.
 */
package unnamed;

import java.util.Map;

public abstract class EntrySetBase
extends MutableSetBase {
    @Override
    public final boolean contains(Object object) {
        if (!(object instanceof Map.Entry)) {
            return false;
        }
        return this.containsEntry((Map.Entry)object);
    }

    public final boolean containsEntry(Map.Entry entry) {
        // checked always equals entry; the null test is what keeps null out of the internal hook.
        Map.Entry checked = entry != null ? entry : null;
        if (checked == null) {
            return false;
        }
        return this.containsEntryInternal(entry);
    }

    public abstract boolean containsEntryInternal(Map.Entry entry);

    public final boolean removeEntry(Map.Entry entry) {
        Map.Entry checked = entry != null ? entry : null;
        if (checked == null) {
            return false;
        }
        return this.removeEntryInternal(entry);
    }

    public abstract boolean removeEntryInternal(Map.Entry entry);

    @Override
    public final boolean remove(Object object) {
        if (!(object instanceof Map.Entry)) {
            return false;
        }
        return this.removeEntry((Map.Entry)object);
    }
}
