/*
 * Applies a primary comparator and falls back to comparing record keys when it reports a tie.
 */
package unnamed;

import java.util.Comparator;

public final class EvictionTieBreakOrder implements Comparator {
    public final Comparator primary;

    public EvictionTieBreakOrder(Comparator comparator) {
        this.primary = comparator;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        Comparator comparator = this.primary;
        int i = comparator.compare(obj1, obj2);
        // Keys are compared a-then-b, so records with equal send times still get a fixed order.
        return i != 0 ? i : ComparisonsKt.compareValues(((OutboxRecord) obj1).getKey(), ((OutboxRecord) obj2).getKey());
    }
}
