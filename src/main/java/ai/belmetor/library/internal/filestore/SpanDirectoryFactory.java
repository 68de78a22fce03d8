package ai.belmetor.library.internal.filestore;

/** Builds the span directory for the span id set last, or null when it cannot. */
public interface SpanDirectoryFactory {
    SpanDirectory invoke();

    void setCurrentSpanId(String spanId);
}
