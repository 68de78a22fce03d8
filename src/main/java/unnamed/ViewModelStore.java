/*
 * Keeps view-model instances by key in insertion order, and clears each instance when it leaves
 * the store, either by being replaced in put or through clear.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ViewModelStore {

    public final Map entries = new LinkedHashMap();

    public final void clear() {
        // The entries are copied and the map emptied before any instance is cleared, so instances
        // are cleared in insertion order even if clearing reads or changes the store.
        Map snapshot = MapBuilderKt.copyOf(this.entries);
        this.entries.clear();
        Iterator iterator = snapshot.values().iterator();
        while (iterator.hasNext()) {
            ((ViewModelInstance) iterator.next()).clear();
        }

    }

    public final ViewModelInstance get(Object key) {
        return (ViewModelInstance) this.entries.get(key);
    }

    public final Set keys() {
        // Returns a separate set, so changing it does not change the store.
        return CollectionsKt.toSet((Iterable) this.entries.keySet());
    }

    public final void put(Object key, ViewModelInstance viewModel) {
        viewModel.getClass();
        ViewModelInstance previous = (ViewModelInstance) this.entries.put(key, viewModel);
        if (previous != null) {
            previous.clear();
        }

    }

    @Override
    public String toString() {
        String simpleName = ClassNameHelper.classOf(this.getClass()).getSimpleName();
        String name;
        if (simpleName == null) {
            name = "ViewModelStore";
        } else {
            name = simpleName;
        }

        String hash = Integer.toString(this.hashCode(), RadixChecks.checkRadix(16));
        hash.getClass();
        // Example output: ViewModelStore@1b6d3586(keys=[a, b]), with the hash code written in base
        // 16.
        return (new StringBuilder(name)).append("@").append(hash).append("(keys=").append(this.keys()).append(")").toString();
    }
}
