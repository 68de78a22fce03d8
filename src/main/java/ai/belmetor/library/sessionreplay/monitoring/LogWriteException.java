package ai.belmetor.library.sessionreplay.monitoring;

/**
 * A failure while writing a session's logs to its file.
 */
public final class LogWriteException extends MonitoringException {
    public LogWriteException(Throwable cause) {
        super("LogWriteError", "Failed to write logs", cause);
    }
}
