/*
 * Builds comparators that order two objects by a list of selector functions. Each selected value
 * is compared in turn, and the first non-zero result decides. Null selected values sort before
 * non-null ones.
 */
package unnamed;

import java.util.Comparator;
import kotlin.jvm.functions.Function1;

public abstract class ComparatorUtils {

    public static Comparator comparing(final Function1... selectors) {
        if (selectors.length > 0) {
            return new Comparator() {
                public final int compare(Object a, Object b) {
                    return ComparatorUtils.compareWith(selectors, a, b);
                }
            };
        }
        // An empty selector list fails the requirement; the null return is reached only if fail
        // does not throw.
        FailureUtilsKt.fail("Failed requirement.");
        return null;
    }

    public static final int compareWith(Function1[] selectors, Object a, Object b) {
        return compareBySelectors(a, b, selectors);
    }

    public static int compareValues(Comparable a, Comparable b) {
        // Identical references, including two nulls, compare equal. For example,
        // compareValues(null, 3) is -1 and compareValues(3, null) is 1.
        if (a == b) {
            return 0;
        } else if (a == null) {
            return -1;
        } else if (b == null) {
            return 1;
        } else {
            return a.compareTo(b);
        }
    }

    public static int compareBy(Object a, Object b, Function1... selectors) {
        if (selectors.length > 0) {
            return ComparatorUtils.compareBySelectors(a, b, selectors);
        } else {
            FailureUtilsKt.fail("Failed requirement.");
            return 0;
        }
    }

    public static final int compareBySelectors(Object a, Object b, Function1[] selectors) {
        for (Function1 selector : selectors) {
            // Each selector is invoked once per object, and its result must be Comparable or null
            // or the cast throws. Example: selectors (age, name) on (30,"b") and (30,"a") give 0
            // for age, then a positive value for name.
            int v = ComparatorUtils.compareValues((Comparable) selector.invoke(a), (Comparable) selector.invoke(b));
            if (v != 0) {
                return v;
            }
        }

        return 0;
    }

    public static Comparator naturalOrder() {
        return (Comparator) a45.a;
    }
}
