/*
 * Writes each MigrationResult's session start time into a shared LongRef, replacing the previous
 * value, so that the next validation in migrate is bounded by that start.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class TimestampRecorder extends Lambda implements Function1 {
   public final LongRef maxStartTime;

   public TimestampRecorder(LongRef maxStartTime) {
      super(1);
      this.maxStartTime = maxStartTime;
   }

   public final void record(MigrationResult it) {
      this.maxStartTime.element = it.getSessionStartTime();
   }

   @Override
   public Object invoke(Object o) {
      record((MigrationResult) o);
      return Unit.INSTANCE;
   }
}
