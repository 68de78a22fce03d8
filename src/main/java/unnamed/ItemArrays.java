/*
 * Helpers that turn a serial descriptor into a set of its element names, and a list into a
 * SerialDescriptor array that falls back to one shared zero-length array.
 */
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ItemArrays {
    public static final SerialDescriptor[] EMPTY_ITEMS = new SerialDescriptor[0];

    public static final Set toSet(SerialDescriptor descriptor) {
        // getClass makes a null descriptor throw NullPointerException before any lookup.
        descriptor.getClass();
        if (descriptor instanceof SetDescriptor) {
            return ((SetDescriptor) descriptor).toSet();
        }
        // Names are collected by index; a duplicate name is kept once, so the set can be smaller
        // than the element count.
        HashSet set = new HashSet<>(descriptor.getElementsCount());
        int count = descriptor.getElementsCount();
        for (int i = 0; i < count; i++) {
            set.add(descriptor.getElementName(i));
        }
        return set;
    }

    // Null and empty lists both map to the shared empty array.
    public static final SerialDescriptor[] toArrayOrEmpty(List list) {
        Collection collection = (Collection) list;
        if (collection == null || collection.isEmpty()) {
            list = null;
        }
        if (list != null) {
            SerialDescriptor[] descriptors = (SerialDescriptor[]) ((Collection) list).toArray(new SerialDescriptor[0]);
            if (descriptors != null) {
                return descriptors;
            }
        }
        return EMPTY_ITEMS;
    }
}
