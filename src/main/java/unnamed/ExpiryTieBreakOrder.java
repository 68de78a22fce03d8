/*
 * Applies a primary comparator and breaks ties by record key; take() uses it to choose among ready
 * entries.
 */
package unnamed;

import java.util.Comparator;

public final class ExpiryTieBreakOrder implements Comparator {

    public final Comparator primary;

    public ExpiryTieBreakOrder(Comparator primary) {
        this.primary = primary;
    }

    @Override
    public final int compare(Object a, Object b) {
        int result = this.primary.compare(a, b);
        // Keys are compared b-then-a, the reverse of EvictionTieBreakOrder's key order.
        return result != 0 ? result : ComparisonsKt.compareValues(((OutboxRecord) b).getKey(), ((OutboxRecord) a).getKey());
    }
}
