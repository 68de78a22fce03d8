/*
 * Merges two sets by adding the smaller into the larger and returning it, so with sizes 2 and 5
 * the second set absorbs the first; both arguments may be mutated.
 */
package j$.util.stream;

import java.util.Set;
import java.util.function.BinaryOperator;

public final class c implements BinaryOperator {
    @Override // java.util.function.BiFunction
    public final Object apply(Object obj, Object obj2) {
        Set set = (Set) obj;
        Set set2 = (Set) obj2;
        Set set3 = DesugarCollectors.a;
        if (set.size() < set2.size()) {
            set2.addAll(set);
            return set2;
        }
        set.addAll(set2);
        return set;
    }
}
