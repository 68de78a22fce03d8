package ai.belmetor.library.sessionreplay.monitoring;

/**
 * A failure while zipping a span's screenshots.
 */
public final class ArchiveException extends MonitoringException {
    public ArchiveException(Throwable cause) {
        super("ArchiveError", "Failed to archive screenshots", cause);
    }
}
