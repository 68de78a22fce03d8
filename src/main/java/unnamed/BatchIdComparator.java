/*
 * Orders ValuePair objects by comparing their first elements as Integers through
 * ComparisonUtils.compareNullable.
 */
package unnamed;

import java.util.Comparator;

public final class BatchIdComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        return ComparisonUtils.compareNullable((Integer) ((ValuePair) obj).getFirst(), (Integer) ((ValuePair) obj2).getFirst());
    }
}
