package ai.belmetor.library.sessionreplay.recorder;

import ai.belmetor.library.CaptureLifecycle;

/**
 * Controls the screenshot capturing of a recorder.
 */
public interface ScreenshotCaptureControl extends AutoCloseable, CaptureLifecycle {
    /**
     * Refreshes the capturing state.
     */
    void refreshCapturing();
}
