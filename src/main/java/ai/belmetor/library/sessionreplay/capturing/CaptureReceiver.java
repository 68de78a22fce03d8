package ai.belmetor.library.sessionreplay.capturing;

import ai.belmetor.library.sessionreplay.model.ScreenshotLog;

/**
 * Receives the screenshot logs a capture produces, and tells the capture whether a new one is
 * wanted.
 */
public interface CaptureReceiver {
    /**
     * The timestamp of the last accepted log.
     */
    long getInterval();

    /**
     * The source of the last accepted log, null while none was accepted.
     */
    Integer getCaptureMode();

    /**
     * Whether a capture from the given source may run now.
     */
    boolean requestCapture(int logSource);

    void deliverCapture(ScreenshotLog screenshotLog);
}
