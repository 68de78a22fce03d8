/*
 * Hands each log entry it receives to the span listener given at construction, through
 * onSpanAdded.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.sessionreplay.model.SRLogEntry;

public final class SessionLogAdapter implements SessionReplayComponent {
    private final SpanListener delegate;

    public SessionLogAdapter(SpanListener spanListener) {
        this.delegate = spanListener;
    }

    public void dispatchLog(SRLogEntry sessionLog) {
        this.delegate.onSpanAdded(sessionLog);
    }

    @Override
    public void invoke(Object o) {
        // The cast rejects arguments that are not SRLogEntry with ClassCastException.
        dispatchLog((SRLogEntry) o);
    }
}
