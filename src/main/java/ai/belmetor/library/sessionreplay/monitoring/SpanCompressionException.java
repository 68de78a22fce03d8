package ai.belmetor.library.sessionreplay.monitoring;

/**
 * A failure while compressing a span's screenshots or logs.
 */
public final class SpanCompressionException extends MonitoringException {
    public SpanCompressionException(Throwable cause) {
        super("CompressionError", "Failed to compress span", cause);
    }
}
