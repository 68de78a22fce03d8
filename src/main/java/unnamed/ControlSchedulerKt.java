/*
 * Builds a ControlScheduler that runs its work on one dedicated thread from the default threading
 * service's factory. That executor is wrapped in a GuardedExecutor, which also receives the given
 * log sink and a new flag starting at false.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ControlSchedulerKt {
   public static final ControlScheduler createControlScheduler(LogSink2 name) {
      ExecutorService executor = Executors.newSingleThreadExecutor(DefaultThreadingService.INSTANCE.newThreadFactory("LCQ-control"));
      return new ExecutorControlScheduler(new GuardedExecutor(executor, name, new AtomicBoolean(false)));
   }
}
