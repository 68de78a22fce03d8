/*
 * Logs each report through DebugLogger under the "ErrorReporter" tag. A plain message is wrapped
 * in a new IllegalStateException so that the log carries a stack trace.
 */
package unnamed;

/**
 * Reports an unexpected player or service condition to the log.
 */
public abstract class ErrorReporter {
    public static void report(String message) {
        DebugLogger.error("ErrorReporter", message, new IllegalStateException(message));
    }

    public static void report(Throwable error) {
        DebugLogger.error("ErrorReporter", String.valueOf(error), error);
    }

    public static void report(CharSequence message, String details, Throwable error) {
        DebugLogger.error("ErrorReporter", message + details, error);
    }
}
