/*
 * Declares starting traces and spans by id and timestamp, logging UI trace events, managing
 * listeners, stopping spans and flushing.
 */
package unnamed;

public interface TraceRecorder {
    TraceHandle beginSpan(String traceId, long timestamp);

    TraceHandle beginTrace(String traceId, long timestamp);

    void flush();

    void logEvent(String traceId, UiTraceInfo info);

    NativeUiTrace registerListener(String traceId, TraceListener listener);

    void stopSpan(String traceId);

    void unregisterListener(TraceListener listener);
}
