package ai.belmetor.library.sessionreplay.monitoring;

/**
 * A failure while writing a screenshot to the span's directory.
 */
public final class ScreenshotWriteException extends MonitoringException {
    public ScreenshotWriteException(Throwable cause) {
        super("ScreenshotWriteError", "Failed to write screenshot", cause);
    }
}
