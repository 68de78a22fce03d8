/*
 * Keeps a mutable map of saved values keyed by string, plus observable values and state providers
 * registered under keys, and builds a Bundle on demand through its save-state provider. Saving
 * first copies each observed value and each provider's output into the map, then turns the map
 * into key-value pairs and builds a validated Bundle. setValueForKey writes to the map and to any
 * observable registered under that key.
 */
package unnamed;

import kotlin.TuplesKt;
import kotlin.Pair;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SavedStateHolder {
    public final Map initialValues;
    public final Map savedStateProviders;
    public final Map valueLiveData;
    public final Map observedLiveData;
    public final StateRegistry.StateProvider saveStateProvider;

    /**
     * When bit 1 of mask is set, initialState is ignored and an empty map is used.
     */
    public SavedStateHolder(Map initialState, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? MapUtils.emptyMap() : initialState);
    }

    public SavedStateHolder(Map initialState) {
        initialState.getClass();
        this.initialValues = MapUtils.toMutableMap(initialState);
        this.savedStateProviders = new LinkedHashMap();
        this.valueLiveData = new LinkedHashMap();
        this.observedLiveData = new LinkedHashMap();
        // The lambda captures this, so each save reads the holder's current maps.
        this.saveStateProvider = () -> saveStateToBundle(this);
    }

    public final StateRegistry.StateProvider getSaveStateProvider() {
        return this.saveStateProvider;
    }

    public static Bundle saveStateToBundle(SavedStateHolder holder) {
        // Observed values are written first and provider outputs second, so a provider under the
        // same key overwrites an observed value.
        for (Map.Entry entry : (Set<Map.Entry>) MapUtils.toMap(holder.observedLiveData).entrySet()) {
            ObservableValue value = (ObservableValue) entry.getValue();
            holder.setValueForKey((String) entry.getKey(), value.getValue());
        }

        for (Map.Entry entry : (Set<Map.Entry>) MapUtils.toMap(holder.savedStateProviders).entrySet()) {
            StateRegistry.StateProvider provider = (StateRegistry.StateProvider) entry.getValue();
            holder.setValueForKey((String) entry.getKey(), provider.saveState());
        }

        Map values = holder.initialValues;
        Pair[] pairs;

        if (values.isEmpty()) {
            pairs = new Pair[0];
        } else {
            Collection collection = new ArrayList(values.size());
            for (Map.Entry entry : (Set<Map.Entry>) values.entrySet()) {
                collection.add(TuplesKt.to((String) entry.getKey(), entry.getValue()));
            }
            pairs = (Pair[]) collection.toArray(new Pair[0]);
        }

        Bundle bundle = BundleUtils.bundleOf(Arrays.copyOf(pairs, pairs.length));
        BundleValidator.validate(bundle);
        return bundle;
    }

    /**
     * A null key throws via getClass. Both observable maps are checked, so an observer in either
     * one receives the new value.
     */
    public final void setValueForKey(String key, Object value) {
        key.getClass();
        this.initialValues.put(key, value);
        ObservableValue liveData = (ObservableValue) this.valueLiveData.get(key);
        if (liveData != null) {
            liveData.setValue(value);
        }

        ObservableValue liveData2 = (ObservableValue) this.observedLiveData.get(key);
        if (liveData2 != null) {
            liveData2.setValue(value);
        }

    }
}
