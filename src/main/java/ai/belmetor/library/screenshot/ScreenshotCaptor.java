package ai.belmetor.library.screenshot;

import android.graphics.Bitmap;

/** Takes screenshots of the app's screen. */
public interface ScreenshotCaptor {

    /** Captures the app's screen in front; the result goes to the callback. */
    void capture(CapturingCallback callback);

    /** Receives the screenshot, or why it could not be taken. */
    interface CapturingCallback {
        void onCapturingSuccess(Bitmap bitmap);

        void onCapturingFailure(Throwable throwable);
    }
}
