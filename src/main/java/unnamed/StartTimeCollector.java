/*
 * Appends the incident timestamp of each MigrationResult to a list the caller owns, skipping null
 * timestamps. migrate passes that list into the summary's third list.
 */
package unnamed;

import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class StartTimeCollector extends Lambda implements Function1 {
   public final List<Long> starts;

   public StartTimeCollector(List<Long> starts) {
      super(1);
      this.starts = starts;
   }

   public final void collect(MigrationResult it) {
      Number timestamp = it.getIncidentTimestamp();
      if (timestamp != null) {
         this.starts.add(Long.valueOf(timestamp.longValue()));
      }
   }

   @Override
   public Object invoke(Object o) {
      collect((MigrationResult) o);
      return Unit.INSTANCE;
   }
}
