/*
 * Copies a set into a new HashSet and wraps it as unmodifiable, throwing NullPointerException for
 * a null element and IllegalArgumentException for a repeated one.
 */
package j$.util.stream;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

public final class d implements Function {
    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        Set set = (Set) obj;
        Set set2 = DesugarCollectors.a;
        Object[] array = set.toArray();
        HashSet hashSet = new HashSet(array.length);
        for (Object element : array) {
            Objects.requireNonNull(element);
            // add returns false when an equal element is already in hashSet, which is how a repeat
            // is detected.
            if (!hashSet.add(element)) {
                throw new IllegalArgumentException("duplicate element: " + element);
            }
        }
        return Collections.unmodifiableSet(hashSet);
    }
}
