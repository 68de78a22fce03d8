/*
 * Runnable queued from NativeUiTraceHandler.onActivityPaused. On the executor thread it checks
 * whether the activity should be traced and, if so, records its ui trace through the handler using
 * the activity name and the clock. Failures in the check or the recording are caught into a result
 * and logged with the activity and callback names.
 */
package unnamed;

import android.app.Activity;
import kotlin.ResultKt;
import kotlin.Unit;

// Records the ui trace of the paused activity; failures are only logged.
public final class ActivityPausedTask implements Runnable {
    public final Activity sourceActivity;
    public final String callbackName;
    public final NativeUiTraceHandler sourceHandler;
    public final NativeUiTraceHandler handler;
    public final Activity activity;
    /**
     * Passed instead of a timestamp because recordUiTrace reads both elapsed and wall time from
     * it.
     */
    public final ClockSource2 clock;

    public ActivityPausedTask(Activity sourceActivity, String callbackName, NativeUiTraceHandler sourceHandler, NativeUiTraceHandler handler, Activity activity, ClockSource2 clock) {
        this.sourceActivity = sourceActivity;
        this.callbackName = callbackName;
        this.sourceHandler = sourceHandler;
        this.handler = handler;
        this.activity = activity;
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
                // May start and then at once stop a ui recording for this activity, depending on
                // whether the native tracer returns a trace.
                NativeUiTraceHandler.accessRecordUiTrace(handler, ActivityNames.nameOf(activity), activity, clock);
            }
            outcome = Result.wrap(Unit.INSTANCE);
        } catch (Throwable th) {
            Result.Companion companion = Result.Companion;
            outcome = Result.wrap(ResultKt.createFailure(th));
        }
        Throwable error = Result.exceptionOrNull(outcome);
        if (error != null) {
            TraceLog.logError(logger, message, error);
        }
    }
}
