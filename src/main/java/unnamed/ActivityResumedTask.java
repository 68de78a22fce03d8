/*
 * Runnable queued from NativeUiTraceHandler.onActivityResumed. When tracing applies to the
 * activity, it gives the native tracer the activity key and a UiTraceInfo built from the callback
 * timestamp, the clock and activity details, then logs that a ui trace started. Failures are
 * caught into a result and logged with the activity and callback names.
 */
package unnamed;

import android.app.Activity;
import kotlin.ResultKt;
import kotlin.Unit;

// Passes the resumed activity's trace info to the native tracer; failures are only logged.
public final class ActivityResumedTask implements Runnable {
    public final Activity sourceActivity;
    public final String callbackName;
    public final NativeUiTraceHandler sourceHandler;
    public final NativeUiTraceHandler handler;
    public final Activity activity;
    public final long timestamp;
    /**
     * Read inside buildTraceInfo for elapsed and wall time, alongside the separate callback
     * timestamp.
     */
    public final ClockSource2 clock;

    public ActivityResumedTask(Activity sourceActivity, String callbackName, NativeUiTraceHandler sourceHandler, NativeUiTraceHandler handler, Activity activity, long timestamp, ClockSource2 clock) {
        this.sourceActivity = sourceActivity;
        this.callbackName = callbackName;
        this.sourceHandler = sourceHandler;
        this.handler = handler;
        this.activity = activity;
        this.timestamp = timestamp;
        this.clock = clock;
    }

    @Override
    public final void run() {
        String message = "error while handling ui trace for " + ActivityNames.nameOf(sourceActivity) + " at " + callbackName;
        ErrorLogger2 logger = NativeUiTraceHandler.accessLogger(sourceHandler);
        NativeUiTraceHandler checkedHandler = sourceHandler;
        Activity checkedActivity = sourceActivity;
        Object outcome;
        try {
            Result.Companion companion = Result.Companion;
            if (NativeUiTraceHandler.accessShouldTrace(checkedHandler, checkedActivity)) {
                NativeUiTraceHandler.accessNativeTracer(handler).onActivityResumed(NativeUiTraceHandler.accessActivityKey(handler, activity), NativeUiTraceHandler.accessBuildTraceInfo(handler, timestamp, clock, activity));
                // Runs only if onActivityResumed returned normally. If it throws, the start
                // message is skipped and the error is logged instead.
                TraceUtils.logUiTraceStarted(NativeUiTraceHandler.accessLogger(handler), ActivityNames.nameOf(activity));
            }
            outcome = Result.wrap(Unit.INSTANCE);
        } catch (Throwable th) {
            Result.Companion companion = Result.Companion;
            outcome = Result.wrap(ResultKt.createFailure(th));
        }
        // Non-null only for the failure result created in the catch block.
        Throwable error = Result.exceptionOrNull(outcome);
        if (error != null) {
            TraceLog.logError(logger, message, error);
        }
    }
}
