/*
 * Orders Comparable values in descending natural order by calling b.compareTo(a). reversed()
 * returns the shared ReversedComparators.INSTANCE rather than wrapping this comparator.
 */
package unnamed;

import java.util.Comparator;

public final class ReverseNaturalComparator<T extends Comparable<? super T>> implements Comparator<T> {
    public static final ReverseNaturalComparator<Comparable<Object>> INSTANCE = new ReverseNaturalComparator<>();

    public int compareReversed(T a, T b) {
        return b.compareTo(a);
    }

    @Override
    public int compare(T a, T b) {
        return compareReversed(a, b);
    }

    @Override
    public final Comparator<T> reversed() {
        return ReversedComparators.INSTANCE;
    }
}
