package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * Helper functions on {@link java.lang.Throwable}.
 */
public abstract class ThrowableUtils {

    /**
     * Adds an exception to the suppressed exceptions of another exception,
     * unless both are the same.
     *
     * @param exception  The exception to add the suppressed exception to
     * @param suppressed The exception to be suppressed
     */
    public static void addSuppressed(Throwable exception, Throwable suppressed) {
        // The same instance is skipped because standard Throwable.addSuppressed rejects
        // self-suppression with IllegalArgumentException.
        if (exception != suppressed) {
            DefaultHolder.defaultInstance.addSuppressed(exception, suppressed);
        }
    }

    /**
     * Retrieves the list of suppressed exceptions, if any, for this exception.
     *
     * @param exception The exception to collect suppressed exceptions for.
     */
    public static List getSuppressed(Throwable exception) {
        return DefaultHolder.defaultInstance.getSuppressed(exception);
    }

    /**
     * Returns the text printStackTrace produces, including causes and suppressed exceptions.
     */
    public static String stackTraceToString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        // Flushes the writer before reading so no buffered output is missing from the string.
        printWriter.flush();
        String result = stringWriter.toString();
        return result;
    }
}
