/*
 * Registers and unregisters one ScreenCaptureObserver with an Activity's screen-capture callbacks,
 * only when the DETECT_SCREEN_CAPTURE permission is granted. Both calls catch any Throwable into a
 * Kotlin Result, then report and log it instead of rethrowing, so the caller does not see the
 * failure. Registration delivers callbacks through the IO executor from PoolProvider.
 */
package unnamed;

import ai.belmetor.library.core.InstabugCore;
import kotlin.Result;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;
import ai.belmetor.library.util.threading.PoolProvider;

import android.app.Activity;
import kotlin.ResultKt;
import kotlin.Unit;

public final class ScreenCaptureCallbackHandler implements ActivityListener {
    /**
     * The same observer instance is passed to register and unregister, so unregistering removes
     * exactly what registering added.
     */
    public final ScreenCaptureObserver callback;

    public ScreenCaptureCallbackHandler(ScreenCaptureObserver callback) {
        this.callback = callback;
    }

    @Override
    public void unregisterCallback(Activity activity) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            // Without the permission nothing is unregistered and no error is reported; only the
            // warning from hasScreenCapturePermission is logged.
            if (hasScreenCapturePermission(activity))
                activity.unregisterScreenCaptureCallback(callback);
            result = Unit.INSTANCE;
        } catch (Throwable throwable) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(throwable);
        }

        // On success the Result is Unit, the extracted exception stays null and nothing is logged.
        Throwable exception = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (exception != null) {
            // The same message goes both to the core error reporter and to the error log.
            String msg = GenericExtKt.constructErrorMessage("Error happened while unregistering ScreenCaptureCallback", exception);
            InstabugCore.reportError(exception, msg);
            BelmetorSDKLogger.e("BELMETOR-Core", msg, exception);
        }
    }

    @Override
    public void registerCallback(Activity activity) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            if (hasScreenCapturePermission(activity)) {
                // Callbacks for this observer are delivered through the IO executor from
                // PoolProvider.
                activity.registerScreenCaptureCallback(PoolProvider.getInstance().getIOExecutor(), callback);
            }

            result = Unit.INSTANCE;
        } catch (Throwable throwable) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(throwable);
        }
        Throwable exception = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (exception != null) {
            String msg = GenericExtKt.constructErrorMessage("Error happened while registering ScreenCaptureCallback", exception);
            InstabugCore.reportError(exception, msg);
            BelmetorSDKLogger.e("BELMETOR-Core", msg, exception);
        }
    }

    public final boolean hasScreenCapturePermission(Activity activity) {
        boolean granted = PermissionUtils.isPermissionGranted(activity.getApplicationContext(), "android.permission.DETECT_SCREEN_CAPTURE");
        Boolean boxedGranted = granted;
        // boxedGranted is non-null only when granted is false, so the warning is logged exactly
        // when the permission is missing.
        if ((granted ? null : boxedGranted) != null) {
            BelmetorSDKLogger.w("BELMETOR-Core", "DETECT_SCREEN_CAPTURE permission is not granted");
        }

        return granted;
    }

}
