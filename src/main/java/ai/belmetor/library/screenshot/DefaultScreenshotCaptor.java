package ai.belmetor.library.screenshot;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.screenshot.instacapture.CaptureException;
import ai.belmetor.library.screenshot.instacapture.ScreenshotRequest;
import ai.belmetor.library.screenshot.instacapture.ScreenshotRequestArgs;
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;

import android.app.Activity;

/**
 * Captures the app's activity in front through the screenshot request queue, so private views
 * are masked. It asks for the drawing capture, never for media projection, so it also serves as
 * the capture of screenshot type 1 without coming back to itself.
 */
public final class DefaultScreenshotCaptor implements ScreenshotCaptor {
    public static final DefaultScreenshotCaptor INSTANCE = new DefaultScreenshotCaptor();

    /** A type that neither media projection nor this captor handles: the windows are drawn. */
    private static final int DRAWING_CAPTURE_TYPE = 2;

    private DefaultScreenshotCaptor() {}

    public static DefaultScreenshotCaptor getInstance() {
        return INSTANCE;
    }

    @Override
    public void capture(CapturingCallback callback) {
        Activity activity = BelmetorInternalTrackingDelegate.getInstance().getTargetActivity();
        if (activity == null) {
            callback.onCapturingFailure(new CaptureException("Can't capture screenshot due to null activity", null));
            return;
        }
        CoreServiceLocator.getScreenshotCapture().enqueue(ScreenshotRequest.createScreenshotRequest(
                new ScreenshotRequestArgs(DRAWING_CAPTURE_TYPE, activity, callback)));
    }
}
