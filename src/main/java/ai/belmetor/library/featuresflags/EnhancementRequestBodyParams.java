/*
 * Turns a list of state items into a key-to-value map for a request body, reshaping the item keyed
 * "ff" according to a feature-flag mode. The single method copies the list. Per mode it then drops
 * the ff item, replaces its JSON array with one JSON object, or folds each flag as a formatted
 * string into the "experiments" array. Any other mode passes the items through unchanged. Every
 * branch ends by putting each item's key and value into an insertion-ordered map, and any
 * throwable is rethrown unchanged through rethrow.
 */
package ai.belmetor.library.featuresflags;

import ai.belmetor.library.featuresflags.constants.FFMode;
import ai.belmetor.library.featuresflags.mappers.BelmetorFeaturesFlagsMappersKt;
import ai.belmetor.library.model.State;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.EmptyMaps;
import unnamed.MathUtil;
import unnamed.PairFactory;
import unnamed.ValuePair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;

public final class EnhancementRequestBodyParams {

    /**
     * flagMode is matched against 0, 1 and 2 below; any other int behaves like a plain conversion.
     * A null list gives an empty map in every mode. When two items share a key the later one wins,
     * since items are put in list order.
     */
    public final Map<String, Object> getModifiedStateItemsList(
            final List<? extends State.StateItem<?>> stateItemList,
            @FFMode final int flagMode
    ) {
        try {
            // Working on a mutable copy lets modes 1 and 2 remove and add items without changing
            // the caller's list; the items themselves are shared with the caller, not copied.
            final List<State.StateItem<?>> modifiedStateItemList =
                    stateItemList != null ? (List<State.StateItem<?>>) kotlin.collections.CollectionsKt.toMutableList(stateItemList) : null;
            switch (flagMode) {
                case 0: {
                    // Feature flags are left out of the state
                    if (modifiedStateItemList == null) {
                        return EmptyMaps.emptyMap();
                    }
                    List<State.StateItem<?>> mutatedList = new ArrayList<>();
                    for (State.StateItem<?> item : modifiedStateItemList) {
                        // Every item keyed "ff" is dropped here, not just the first one.
                        if (!Intrinsics.areEqual(item.getKey(), "ff")) {
                            mutatedList.add(item);
                        }
                    }
                    List<State.StateItem<?>> keyedItems = new ArrayList<>();
                    for (State.StateItem<?> item : mutatedList) {
                        // Null keys are filtered out here, in mode 2 and in the default branch,
                        // but mode 1 does not filter them, so there a null key can reach the map.
                        if (item.getKey() != null) {
                            keyedItems.add(item);
                        }
                    }
                    // Initial capacity is derived from the item count through Kotlin's
                    // mapCapacity, which for 12 items gives (12 / 0.75) + 1 = 17 before the lower
                    // bound is applied, so the map need not grow while it is filled.
                    Map map = new LinkedHashMap<>(MathUtil.coerceAtLeast(
                            MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(keyedItems, 10)), 16));
                    for (State.StateItem<?> item : keyedItems) {
                        ValuePair pair = PairFactory.pairOf(item.getKey(), item.getValue());
                        map.put(pair.first(), pair.second());
                    }
                    return map;
                }
                case 1: {
                    // Feature flags are sent as a single JSON object
                    if (modifiedStateItemList != null) {
                        State.StateItem<?> stateItem = null;
                        // Only the first "ff" item is taken; any later ones stay in the list with
                        // their raw value.
                        for (State.StateItem<?> item : modifiedStateItemList) {
                            if (Intrinsics.areEqual(item.getKey(), "ff")) {
                                stateItem = item;
                                break;
                            }
                        }
                        if (stateItem != null) {
                            // Removing and re-adding moves the converted flags to the end of the
                            // list, so "ff" becomes the last key in the returned map. The value
                            // must be a JSONArray, or the cast throws ClassCastException, which
                            // leaves the method through rethrow.
                            modifiedStateItemList.remove(stateItem);
                            JSONObject featureFlags =
                                    BelmetorFeaturesFlagsMappersKt.featuresFlagsAsJson((JSONArray) stateItem.getValue());
                            modifiedStateItemList.add(new State.StateItem<>("ff", featureFlags));
                        }
                    }
                    if (modifiedStateItemList == null) {
                        return EmptyMaps.emptyMap();
                    }
                    Map map = new LinkedHashMap<>(MathUtil.coerceAtLeast(
                            MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(modifiedStateItemList, 10)), 16));
                    for (State.StateItem<?> item : modifiedStateItemList) {
                        ValuePair pair = PairFactory.pairOf(item.getKey(), item.getValue());
                        map.put(pair.first(), pair.second());
                    }
                    return map;
                }

                case 2: {
                    // Feature flags are merged into the experiments list
                    State.StateItem<?> ffStateItem = null;
                    // With a null list ffStateItem stays null, so the block below is skipped and
                    // the null check after it returns the empty map.
                    if (modifiedStateItemList != null) {
                        for (State.StateItem<?> item : modifiedStateItemList) {
                            if (Intrinsics.areEqual(item.getKey(), "ff")) {
                                ffStateItem = item;
                                break;
                            }
                        }
                    }
                    if (ffStateItem != null) {
                        modifiedStateItemList.remove(ffStateItem);

                        State.StateItem<?> experimentsItem = null;
                        for (State.StateItem<?> item : modifiedStateItemList) {
                            // Only the first "experiments" item is used.
                            if (Intrinsics.areEqual(item.getKey(), "experiments")) {
                                experimentsItem = item;
                                break;
                            }
                        }

                        if (experimentsItem != null) {
                            // The flags are appended to the JSONArray object held by the existing
                            // experiments item, so that array grows in place; the cast fails if
                            // that value is not a JSONArray.
                            JSONArray ffsCopy = (JSONArray) ffStateItem.getValue();
                            for (int i = 0; i < ffsCopy.length(); i++) {
                                // getJSONObject throws JSONException if an element is not an
                                // object, and formatFeaturesFlagList throws if the object has no
                                // "key"; either one ends the call through rethrow.
                                JSONObject featureFlag = ffsCopy.getJSONObject(i);
                                String experiment = HelperMethods.formatFeaturesFlagList(featureFlag);
                                ((JSONArray) experimentsItem.getValue()).put(experiment);
                            }
                        } else {
                            // With no experiments item, a new one holding only the formatted flags
                            // is added at the end of the list, e.g. [{"key":"a","value":"on"}]
                            // becomes ["a -> on"].
                            JSONArray ffsCopy = (JSONArray) ffStateItem.getValue();
                            JSONArray experiments = new JSONArray();
                            for (int i = 0; i < ffsCopy.length(); i++) {
                                JSONObject featureFlag = ffsCopy.getJSONObject(i);
                                String experiment = HelperMethods.formatFeaturesFlagList(featureFlag);
                                experiments.put(experiment);
                            }
                            modifiedStateItemList.add(new State.StateItem<>("experiments", experiments));
                        }
                    }

                    if (modifiedStateItemList == null) {
                        return EmptyMaps.emptyMap();
                    }
                    List<State.StateItem<?>> keyedItems = new ArrayList<>();
                    for (State.StateItem<?> item : modifiedStateItemList) {
                        if (item.getKey() != null) {
                            keyedItems.add(item);
                        }
                    }
                    Map map = new LinkedHashMap<>(MathUtil.coerceAtLeast(
                            MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(keyedItems, 10)), 16));
                    for (State.StateItem<?> item : keyedItems) {
                        ValuePair pair = PairFactory.pairOf(item.getKey(), item.getValue());
                        map.put(pair.first(), pair.second());
                    }
                    return map;
                }

                default: {
                    // Mode values other than 0, 1 and 2 leave the ff item untouched, so its raw
                    // value goes into the map as is.
                    if (modifiedStateItemList == null) {
                        return EmptyMaps.emptyMap();
                    }
                    List<State.StateItem<?>> keyedItems = new ArrayList<>();
                    for (State.StateItem<?> item : modifiedStateItemList) {
                        if (item.getKey() != null) {
                            keyedItems.add(item);
                        }
                    }
                    Map map = new LinkedHashMap<>(MathUtil.coerceAtLeast(
                            MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(keyedItems, 10)), 16));
                    for (State.StateItem<?> item : keyedItems) {
                        ValuePair pair = PairFactory.pairOf(item.getKey(), item.getValue());
                        map.put(pair.first(), pair.second());
                    }
                    return map;
                }
            }
        } catch (Throwable throwable) {
            // rethrow never returns normally; the throw keyword here only satisfies the compiler's
            // need for a terminating statement.
            throw rethrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter T is unchecked after erasure, so the original throwable,
        // checked or not, propagates unwrapped even though the caller declares no throws clause.
        throw (T) thrown;
    }

}
