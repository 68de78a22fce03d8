/*
 * Singleton strategy whose capture step hands the callback to the shared DefaultScreenshotCaptor;
 * the activity is null-checked but not passed on.
 */
package ai.belmetor.library.screenshot.instacapture;

import ai.belmetor.library.screenshot.DefaultScreenshotCaptor;
import ai.belmetor.library.screenshot.ScreenshotCaptor.CapturingCallback;

import android.app.Activity;

public final class ScreenshotCaptorStrategy extends AbstractCaptureStrategy {
    public static final ScreenshotCaptorStrategy INSTANCE = new ScreenshotCaptorStrategy();

   private ScreenshotCaptorStrategy(){}

    @Override
    public void captureInternal(Activity activity, CapturingCallback callback) {
        activity.getClass();callback.getClass();
        DefaultScreenshotCaptor.getInstance().capture(callback);
    }
}
