package unnamed;

import kotlin.Pair;
import java.util.Comparator;

// Orders sessions by start time, newest first.
public final class SessionStartTimeComparator implements Comparator {
   @Override
   public final int compare(Object a, Object b) {
      // Comparing b to a, not a to b, gives the descending order.
      return ComparisonUtils.compareNullable((Long) ((Pair) b).component2(), (Long) ((Pair) a).component2());
   }
}
