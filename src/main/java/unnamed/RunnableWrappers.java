/*
 * Wraps a Runnable in a LoggingRunnable given diSink.
 */
package unnamed;

public abstract class RunnableWrappers {
    public static final Runnable wrap(Runnable runnable, LogSink2 diSink) {
        return new LoggingRunnable(runnable, diSink);
    }
}
