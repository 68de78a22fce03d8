/*
 * Discards all errors and messages and hands back a shared no-op trace section; each method only
 * calls getClass() on its argument, so a null argument throws NullPointerException.
 */
package unnamed;

public final class NoOpLogger implements Diagnostics3 {
    public static final NoOpLogger INSTANCE = new NoOpLogger();

    @Override
    public void logError(Throwable e, String message, int severity) {
        e.getClass();
    }

    @Override
    public TraceSection forTag(String tag) {
        tag.getClass();
        return NoOpTraceSection.INSTANCE;
    }

    @Override
    public void logMessage(String text, int severity) {
        text.getClass();
    }
}
