/*
 * Helpers over a j25 map where each key holds either a single value or, once a second distinct
 * value is added, a k25 value set. Adding a value, removing one value and removing a value
 * everywhere switch entries between these shapes and drop keys left empty; the other helpers
 * forward to the map.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class ScatterMultiMapKt {
    public static final void addValue(j25 map, Object key, Object value) {
        int indexKey = map.n(key);
        // A negative index from n marks a missing key; its bitwise complement is the slot to fill,
        // so -4 means slot 3.
        boolean isNewKey = indexKey < 0;
        Object existing = isNewKey ? null : map.c[indexKey];
        Object newValue;
        // Values are compared by reference, so adding the same object twice keeps a single value,
        // while an equal but distinct object starts a set.
        if (existing == null) {
            newValue = value;
        } else if (existing instanceof k25) {
            ((k25) existing).h(value);
            newValue = existing;
        } else if (existing != value) {
            // a second distinct value turns the entry into a set of values
            k25 valueSet = new k25(0, 1, null);
            valueSet.h(existing);
            valueSet.h(value);
            newValue = valueSet;
        } else {
            newValue = existing;
        }
        if (isNewKey) {
            int index = ~indexKey;
            map.b[index] = key;
            map.c[index] = newValue;
            return;
        }
        map.c[indexKey] = newValue;
    }

    public static final void clearAll(j25 map) {
        map.k();
    }

    public static j25 create(j25 map) {
        return map;
    }

    /**
     * Bit 1 of mask marks the argument as omitted, in which case an empty multimap from
     * MutableMultiMapKt is used.
     */
    public static j25 createDefault$default(j25 defaultInstance, int mask, DefaultConstructorMarker marker) {
        if ((mask & 1) != 0) {
            defaultInstance = MutableMultiMapKt.emptyMultiMap();
        }
        return create(defaultInstance);
    }

    public static final boolean contains(j25 map, Object key) {
        return map.c(key);
    }

    public static final int size(j25 map) {
        return map.g();
    }

    public static final boolean removeValue(j25 map, Object key, Object value) {
        Object existing = map.e(key);
        if (existing == null) {
            return false;
        }
        if (existing instanceof k25) {
            k25 valueSet = (k25) existing;
            boolean removed = valueSet.y(value);
            // A key whose set becomes empty is removed, so no key is left holding an empty set.
            if (removed && valueSet.d()) {
                map.t(key);
            }
            return removed;
        }
        // A single value is matched by equals through Intrinsics.areEqual, whereas removeAllValues
        // compares single values by reference.
        if (!Intrinsics.areEqual(existing, value)) {
            return false;
        }
        map.t(key);
        return true;
    }

    // Removes the value from every occupied slot, dropping entries that end up empty.
    public static final void removeAllValues(j25 map, Object value) {
        long[] metadata = map.a;
        int lastGroup = metadata.length - 2;
        if (lastGroup < 0) {
            return;
        }
        int group = 0;
        while (true) {
            long word = metadata[group];
            // Only a word that passes this mask test is scanned slot by slot; other words are
            // skipped whole.
            if ((((~word) << 7) & word & (-9187201950435737472L)) != -9187201950435737472L) {
                int groupSize = 8;
                // This gives 8 slots for each group before lastGroup and 7 for lastGroup itself:
                // with lastGroup 1, group 0 shifts to 0 and group 1 shifts to 1.
                int slotCount = 8 - ((~(group - lastGroup)) >>> 31);
                for (int slot = 0; slot < slotCount; slot++) {
                    // The low byte of word describes the current slot, a value below 128 selects
                    // it, and the word shifts by 8 bits per slot.
                    if ((word & 255) < 128) {
                        int index = (group << 3) + slot;
                        Object key = map.b[index];
                        Object existing = map.c[index];
                        boolean remove;
                        if (existing instanceof k25) {
                            k25 valueSet = (k25) existing;
                            valueSet.y(value);
                            remove = valueSet.d();
                        } else {
                            remove = existing == value;
                        }
                        if (remove) {
                            map.u(index);
                        }
                    }
                    word >>= groupSize;
                }
                if (slotCount != groupSize) {
                    return;
                }
            }
            if (group == lastGroup) {
                return;
            } else {
                group++;
            }
        }
    }

    public static final void set(j25 map, Object key, Object value) {
        map.w(key, value);
    }
}
