/*
 * Pairs a weakly held window with a UI trace id and aggregated frame data, plus a frame-data
 * listener attached after construction. getFrameDataListener fails through
 * Checks.throwUninitialized until setFrameDataListener has run, so setup must set the listener
 * before any read. Equality, hashing and toString use the window reference, the trace id and the
 * aggregated data, leaving out the listener.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class ScreenRenderingWrapper {

    /**
     * The weak reference lets the window be collected while this wrapper still exists; callers
     * must handle a cleared referent.
     */
    public final WeakReference window;
    public long uiTraceId;
    public final AggregatedFrameData aggregatedData;

    // Set after construction; reading it before then throws.
    public EventListener2 frameDataListener;

    public ScreenRenderingWrapper(WeakReference window, long uiTraceId, AggregatedFrameData aggregatedData) {
        this.window = window;
        this.uiTraceId = uiTraceId;
        this.aggregatedData = aggregatedData;
    }

    public final AggregatedFrameData getAggregatedData() {
        return this.aggregatedData;
    }

    public final EventListener2 getFrameDataListener() {
        EventListener2 listener = this.frameDataListener;
        if (listener != null) {
            return listener;
        }
        Checks.throwUninitialized("frameDataListener");
        // Reached only if throwUninitialized returns; the null return satisfies Java's rule that
        // the method returns a value.
        return null;
    }

    public final long getUiTraceId() {
        return this.uiTraceId;
    }

    public final WeakReference getWindow() {
        return this.window;
    }

    public final void setFrameDataListener(EventListener2 listener) {
        this.frameDataListener = listener;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScreenRenderingWrapper)) {
            return false;
        }
        ScreenRenderingWrapper screenRenderingWrapper = (ScreenRenderingWrapper) other;
        if (!Checks.areEqual(this.window, screenRenderingWrapper.window) || this.uiTraceId != screenRenderingWrapper.uiTraceId || !Checks.areEqual(this.aggregatedData, screenRenderingWrapper.aggregatedData)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination. WeakReference keeps Object's identity hash, so
        // two wrappers around separate references to one window hash differently. A null window or
        // null data throws here.
        return (((this.window.hashCode() * 31) + Long.hashCode(this.uiTraceId)) * 31) + this.aggregatedData.hashCode();
    }

    @Override
    public String toString() {
        return "ScreenRenderingWrapper(window=" + this.window + ", uiTraceId=" + this.uiTraceId + ", aggregatedData=" + this.aggregatedData + ")";
    }
}
