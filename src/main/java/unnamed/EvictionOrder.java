/*
 * Compares two outbox records by the send time in each record's sort key; selectEvictionVictim
 * uses it as the primary eviction order.
 */
package unnamed;

import java.util.Comparator;

public final class EvictionOrder implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return ComparisonsKt.compareValues(((OutboxRecord) a).getSortKey().getSendTime(), ((OutboxRecord) b).getSortKey().getSendTime());
    }
}
