/*
 * Orders TimedEntry objects by timestamp through ComparatorUtils.compareNullable;
 * SessionStore2.getEntries sorts with it.
 */
package unnamed;

import java.util.Comparator;

public final class SessionTimeComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return ComparatorUtils.compareNullable(((TimedEntry)a).getTimestamp(), ((TimedEntry)b).getTimestamp());
    }
}
