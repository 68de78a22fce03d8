/*
 * Predicate singleton that is true when a pair of directory and start time has no start time;
 * migrate passes it to filterNot to drop such sessions.
 */
package unnamed;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class NoStartTimeFilter extends Lambda implements Function1 {
   public static final NoStartTimeFilter INSTANCE = new NoStartTimeFilter();

   public NoStartTimeFilter() {
      super(1);
   }

   public final Boolean invoke(Pair it) {
      return (Long) it.component2() == null;
   }

   @Override
   public Object invoke(Object o) {
      return invoke((Pair) o);
   }
}
