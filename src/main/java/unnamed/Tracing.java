/*
 * Runs an action, logging the label first when the sink is enabled. The finally block always calls
 * onEventEnd(1), resets an enabled sink, then calls onEventStart(1), even when the action throws.
 * Enabled is read once so the log and the reset stay paired.
 */
package unnamed;

public abstract class Tracing {
   public static final Object traceSection(LogSink sink, String label, Action action) {
      sink.getClass();
      label.getClass();
      action.getClass();
      boolean enabled = sink.isEnabled();

      try {
         if (enabled) {
            sink.logMessage(label);
         }

         return action.invoke();
      } finally {
         EventHooks.onEventEnd(1);
         if (enabled) {
            sink.reset();
         }

         EventHooks.onEventStart(1);
      }
   }
}
