/*
 * Starts keyboard-duration tracking for an activity the manager has recognised as the rating
 * dialog. The manager posts it to the main thread as a Function0. invoke delegates to runTracking
 * and returns Unit to fit that shape. It keeps the manager and the activity only to hand the
 * activity to the manager's duration tracker.
 */
package ai.belmetor.library.sessionV3.ratingDialogDetection;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.util.DeviceStateProvider;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import android.app.Activity;
import android.os.Build;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

final class ActivityTrackingTask implements Function0 {
    final Activity hostActivity;
    final RatingDialogDetectionManager manager;

    public ActivityTrackingTask(RatingDialogDetectionManager manager, Activity hostActivity) {
        this.manager = manager;
        this.hostActivity = hostActivity;
    }

    public final void runTracking() {
        var manager = this.manager;
        var activity = this.hostActivity;

        try {
            // Keyboard detection reads IME insets through WindowInsets.Type, which exists from
            // Android R on, so older versions only log and skip; the manager reports a keyboard
            // duration of 0 on those versions.
            if (DeviceStateProvider.getOSVersion() >= Build.VERSION_CODES.R) {
                RatingDialogDetectionManager.getDurationTracker(manager).observe(activity);
            } else {
                BelmetorSDKLogger.d("BELMETOR-Core", "Skipping keyboard duration detection");
            }
        } catch (Throwable throwable) {
            String message = GenericExtKt.constructErrorMessage("Error while initializing RatingDialogDetection ", throwable);
            InstabugCore.reportError(throwable, message);
            BelmetorSDKLogger.e("BELMETOR-Core", message, throwable);
        }
    }

    @Override
    public Object invoke() {
        runTracking();
        return Unit.INSTANCE;
    }
}
