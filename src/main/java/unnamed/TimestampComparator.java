/*
 * Orders ProcessRecord objects by timestamp through Comparisons2.compareNullable.
 * CrashRelaunchDetector uses it to sort its candidate records.
 */
package unnamed;

import java.util.Comparator;

public final class TimestampComparator implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return Comparisons2.compareNullable(((ProcessRecord) t).timestamp(), ((ProcessRecord) t2).timestamp());
    }
}
