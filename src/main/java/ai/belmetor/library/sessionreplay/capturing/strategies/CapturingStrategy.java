/*
 * Passes each captured screenshot log to one receiver. Logs are dropped while no receiver is set,
 * and resume does nothing.
 */
package ai.belmetor.library.sessionreplay.capturing.strategies;

import ai.belmetor.library.sessionreplay.capturing.CaptureReceiver;
import ai.belmetor.library.sessionreplay.capturing.SRScreenshotLogCapture;
import ai.belmetor.library.sessionreplay.model.ScreenshotLog;

public final class CapturingStrategy implements SRScreenshotLogCapture {

    private CaptureReceiver listener;

    public final void setListener(CaptureReceiver listener) {
        this.listener = listener;
    }

    public final void capture(ScreenshotLog screenshotLog) {
        if (listener != null) {
            listener.deliverCapture(screenshotLog);
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void close() {
        // After close, capture drops every log until setListener supplies a receiver again.
        this.listener = null;
    }
}
