/*
 * Fetches the list for a key and caps it at the request limit before handing it to the collector.
 * An over-long list is sorted with the score comparator and cut to the limit. The counter then
 * records the original size and how many items were dropped.
 */
package unnamed;

import java.util.List;
import kotlin.Unit;

public final class ListLimitingHandler implements TokenProvider {
    public final FlowContext source;
    public final FlowsConfigProvider sizeLimiter;

    public ListLimitingHandler(FlowContext source, FlowsConfigProvider sizeLimiter) {
        this.source = source;
        this.sizeLimiter = sizeLimiter;
    }

    @Override // unnamed.TokenProvider
    public void apply(String key, ResultCollector collector) {
        List objects = this.source.get(key);
        // The request limit is used as the maximum list size.
        List sortAndLimit = sortAndLimit(objects, this.sizeLimiter.getRequestLimit());
        updateCounts(collector.getCounter(), sortAndLimit.size(), objects.size());
        collector.submit(sortAndLimit);
    }

    /**
     * Leaves the counter untouched and returns null when nothing was dropped or there is no
     * counter. Example: total 10, kept 4 sets total 10 and remaining 6.
     */
    public final Unit updateCounts(LimitCounter counter, int kept, int total) {
        if (kept >= total) {
            counter = null;
        }
        if (counter == null) {
            return null;
        }
        counter.setTotal(total);
        counter.setRemaining(total - kept);
        return Unit.INSTANCE;
    }

    /**
     * Lists at or under the limit are returned as they are. If either helper returns null, the
     * original list comes back. Example: limit 3 with 5 items returns the first 3 after sorting.
     */
    public final List sortAndLimit(List list, int mode) {
        List overLimit = list.size() > mode ? list : null;
        if (overLimit == null) {
            return list;
        }
        List sortedWith = CollectionUtils2.sortedWith(overLimit, new DescendingScoreComparator());
        if (sortedWith != null) {
            List takeFirst = CollectionUtils2.takeFirst(sortedWith, mode);
            if (takeFirst != null) {
                return takeFirst;
            }
        }
        return list;
    }
}
