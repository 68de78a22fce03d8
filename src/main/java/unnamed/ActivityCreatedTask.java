/*
 * Runnable that NativeUiTraceHandler queues on its executor from onActivityCreated. When run, it
 * asks the handler whether the activity should be traced and, if so, gives the native tracer the
 * activity key and the creation timestamp. Any Throwable from that step is caught into a result
 * object and logged with the activity name and callback name.
 */
package unnamed;

import android.app.Activity;
import kotlin.ResultKt;
import kotlin.Unit;

// Reports the created activity to the native tracer; failures are only logged.
public final class ActivityCreatedTask implements Runnable {
    /**
     * Used for the trace check and the error message. The handler passes the same instance as
     * activity, and itself as both handlers.
     */
    public final Activity sourceActivity;
    public final String callbackName;
    public final NativeUiTraceHandler sourceHandler;
    public final NativeUiTraceHandler handler;
    public final Activity activity;
    public final long timestamp;

    public ActivityCreatedTask(Activity sourceActivity, String callbackName, NativeUiTraceHandler sourceHandler, NativeUiTraceHandler handler, Activity activity, long timestamp) {
        this.sourceActivity = sourceActivity;
        this.callbackName = callbackName;
        this.sourceHandler = sourceHandler;
        this.handler = handler;
        this.activity = activity;
        this.timestamp = timestamp;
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
            // False for SDK activities or when the config store reports tracing disabled; then
            // nothing is reported and nothing is logged.
            if (NativeUiTraceHandler.accessShouldTrace(checkedHandler, checkedActivity)) {
                NativeUiTraceHandler.accessNativeTracer(handler).onActivityCreated(NativeUiTraceHandler.accessActivityKey(handler, activity), timestamp);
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
