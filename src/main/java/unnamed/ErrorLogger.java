package unnamed;

/**
 * Basic interface to allow others to log when errors occur.
 */
public interface ErrorLogger {

    /**
     * For messages with no throwable attached.
     */
    void logMessage(String message);

    void logError(String message, Throwable exception);
}
