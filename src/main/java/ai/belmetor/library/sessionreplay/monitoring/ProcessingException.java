package ai.belmetor.library.sessionreplay.monitoring;

/**
 * A failure while processing captured data, such as compressing a screenshot bitmap. The cause, when
 * there is one, is the failure that the processing step caught.
 */
public final class ProcessingException extends MonitoringException {
    public ProcessingException(Throwable cause) {
        super("ProcessingError", "Failed to process captured data", cause);
    }
}
