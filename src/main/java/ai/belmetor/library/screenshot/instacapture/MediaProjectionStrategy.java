/*
 * Singleton strategy whose capture step starts the permission-request activity launcher with the
 * activity, the flags false and true, and the callback, leaving the outcome to that launcher.
 */
package ai.belmetor.library.screenshot.instacapture;

import ai.belmetor.library.internal.video.RequestPermissionActivityLauncher;
import ai.belmetor.library.screenshot.ScreenshotCaptor.CapturingCallback;

import android.app.Activity;

public final class MediaProjectionStrategy extends AbstractCaptureStrategy {
    public static final MediaProjectionStrategy INSTANCE = new MediaProjectionStrategy();

    private MediaProjectionStrategy(){}

    @Override
    public void captureInternal(Activity activity, CapturingCallback callback) {
        activity.getClass();callback.getClass();

        RequestPermissionActivityLauncher.start(activity, false, true, callback);
    }
}
