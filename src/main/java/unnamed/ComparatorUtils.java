package unnamed;

import java.util.Comparator;

public abstract class ComparatorUtils {

    /**
     * At least one selector is required, and an empty list goes to FailureUtilsKt.fail. Selectors
     * are tried in order, and the first non-zero result decides.
     */
    public static Comparator comparing(final yt2... selectors) {
        if (selectors.length > 0) {
            return new Comparator() {
                public final int compare(Object a, Object b) {
                    return ComparatorUtils.compareWith(selectors, a, b);
                }
            };
        }
        FailureUtilsKt.fail("Failed requirement.");
        return null;
    }

    public static final int compareWith(yt2[] selectors, Object a, Object b) {
        return compareBySelectors(a, b, selectors);
    }

    /**
     * Null sorts before any non-null value. The same reference, including two nulls, compares
     * equal. For example, compareValues(null, 3) gives -1.
     */
    public static int compareValues(Comparable a, Comparable b) {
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

    public static int compareBy(Object a, Object b, yt2... selectors) {
        if (selectors.length > 0) {
            return ComparatorUtils.compareBySelectors(a, b, selectors);
        } else {
            FailureUtilsKt.fail("Failed requirement.");
            return 0;
        }
    }

    /**
     * Each selector is applied to both objects. The result is 0 only when every selector ties.
     */
    public static final int compareBySelectors(Object a, Object b, yt2[] selectors) {
        for (yt2 selector : selectors) {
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
