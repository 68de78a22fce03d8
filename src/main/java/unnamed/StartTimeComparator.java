/*
 * Compares `TimedEntry` values by start time through `OrderingUtils`; session recovery sorts
 * running sessions with it and keeps the last one.
 */
package unnamed;

import java.util.Comparator;

/** Orders session entries by start time. */
public final class StartTimeComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return OrderingUtils.compareValues(((TimedEntry) a).getStartTime(), ((TimedEntry) b).getStartTime());
    }
}
