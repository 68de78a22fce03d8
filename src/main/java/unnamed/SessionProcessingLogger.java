/*
 * Singleton action that logs the directory name of each pair of directory and start time. migrate
 * runs it on each session after sorting and before validation, and its generic invoke returns
 * Unit.
 */
package unnamed;

import kotlin.Pair;
import java.io.File;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SessionProcessingLogger extends Lambda implements Function1 {
   public static final SessionProcessingLogger INSTANCE = new SessionProcessingLogger();

   public SessionProcessingLogger() {
      super(1);
   }

   public final void invoke(Pair it) {
      Logger2.debug("ANRs-V2 -> Processing session " + ((File) it.component1()).getName());
   }

   @Override
   public Object invoke(Object o) {
      invoke((Pair) o);
      return Unit.INSTANCE;
   }
}
