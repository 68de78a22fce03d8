/*
 * Base class for capture strategies: capture() checks that the activity is not finishing, stops
 * any active screen recording, and then hands off to the subclass's captureInternal. Any throwable
 * from those steps is logged and passed to the callback's failure method. If the activity is
 * finishing, nothing happens and no callback fires. The nested resolver returns the
 * MediaProjection or screenshot-captor strategy for a type, but only while MediaProjection
 * screenshots are enabled in settings. Otherwise it returns null.
 */
package ai.belmetor.library.screenshot.instacapture;

import ai.belmetor.library.core.eventbus.AutoScreenRecordingEventBus;
import kotlin.Result;
import ai.belmetor.library.internal.video.ScreenRecordingServiceAction;
import ai.belmetor.library.screenshot.ScreenshotCaptor.CapturingCallback;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.app.Activity;

import kotlin.ResultKt;
import kotlin.Unit;

public abstract class AbstractCaptureStrategy implements CaptureStrategy {
    public abstract void captureInternal(Activity activity, CapturingCallback callback);

    /**
     * Posts STOP_TRIM_KEEP to the auto screen recording event bus, and only when settings report
     * that the screen is being recorded. capture() calls it before every captureInternal call.
     */
    private void stopRecordingIfActive() {

        if (SettingsManager.getInstance().isScreenCurrentlyRecorded()) {
            AutoScreenRecordingEventBus.getInstance().post(ScreenRecordingServiceAction.CustomeActions.STOP_TRIM_KEEP);
        }
    }

    @Override
    public void capture(Activity activity, CapturingCallback callback) {

        // These null checks run outside the try block, so a null activity or callback throws
        // NullPointerException to the caller instead of reaching onCapturingFailure.
        activity.getClass();
        callback.getClass();
        String tag = "BELMETOR-Core";
        BelmetorSDKLogger.d(tag, "start capture screenshot Using MediaProjection");
        Object result;
        try {
            // A finishing activity leaves result null, which is neither a failure nor a success,
            // so capture returns silently without calling either callback method.
            Activity activityWithLifeCycle = !activity.isFinishing() ? activity : null;
            Unit done = null;
            if (activityWithLifeCycle != null) {
                stopRecordingIfActive();
                captureInternal(activity, callback);
                done = Unit.INSTANCE;
            }
            result = done;
        } catch (Throwable throwable) {
            // Catches Throwable from both the recording stop and captureInternal. A Unit or null
            // result means the failure branches below are skipped.
            result = ResultKt.createFailure(throwable);
        }
        if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
            BelmetorSDKLogger.v(tag, "something went wrong while capturing screenshot Using MediaProjection");
        }
        // The failure is extracted a second time after logging, and the callback receives the
        // original throwable unwrapped.
        Throwable e = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (e != null) {
            callback.onCapturingFailure(e);
        }
    }

    /**
     * Shared singleton; resolve() always reads through this instance rather than through the
     * receiver.
     */
    public static final CaptureStrategyResolver DEFAULT_RESOLVER = new CaptureStrategyResolver();
    public static final class CaptureStrategyResolver {

        private CaptureStrategyResolver() {}

        private final boolean isMediaProjectionEnabled() {
            return SettingsManager.getInstance().isScreenshotByMediaProjectionEnabled();
        }

        private final AbstractCaptureStrategy getStrategyFor(int screenShotType) {
            AbstractCaptureStrategy captureStrategy = null;
            // Type 0 gives MediaProjectionStrategy, type 1 gives ScreenshotCaptorStrategy, and any
            // other value gives null.
            switch (screenShotType) {
                case 0:   captureStrategy = MediaProjectionStrategy.INSTANCE; break;
                case 1:captureStrategy = ScreenshotCaptorStrategy.INSTANCE; break;
            }
            return captureStrategy;
        }

        public final CaptureStrategy resolve(int screenShotType) {
            CaptureStrategyResolver resolver = DEFAULT_RESOLVER;
            // When the MediaProjection setting is off, resolver becomes null and every type
            // resolves to null. With it on, type 1 gives ScreenshotCaptorStrategy and type 2 gives
            // null.
            resolver = DEFAULT_RESOLVER.isMediaProjectionEnabled() ? resolver : null;
            return resolver != null ? resolver.getStrategyFor(screenShotType) : null;
        }
    }
}
