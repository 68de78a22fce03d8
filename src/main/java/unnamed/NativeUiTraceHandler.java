/*
 * Forwards activity lifecycle and session events to a native trace recorder, doing the work on an
 * executor rather than on the calling thread. Each lifecycle callback wraps its arguments in a
 * task runnable. Those tasks call back into this class through its static access methods to check
 * tracing, build keys and trace info, and record ui traces. Session start events pass the new
 * session id to the recorder, and session observer registration only logs failures. Tracing
 * applies only when the config store is enabled and the activity is not an SDK activity.
 */
package unnamed;

import ai.belmetor.library.model.common.Session;

import android.app.Activity;
import android.os.Bundle;

import java.util.concurrent.Executor;
import kotlin.ResultKt;
import kotlin.Unit;

public final class NativeUiTraceHandler implements BaseMarker, ActivityLifecycleListener {
    /**
     * Receives every session and lifecycle task, so the tracer, config and activity lookups run on
     * whatever thread it provides.
     */
    public final Executor executor;
    public final TraceRecorder nativeTracer;
    public final ConfigStore config;
    public final ErrorLogger2 logger;
    public final ActivityInfoProvider activityInfo;
    public final UiTraceRecorder uiTracer;

    public NativeUiTraceHandler(Executor executor, TraceRecorder traceRecorder, ConfigStore store, ErrorLogger2 errorLogger, ActivityInfoProvider activityInfoProvider, UiTraceRecorder uiTraceRecorder) {
        this.executor = executor;
        this.nativeTracer = traceRecorder;
        this.config = store;
        this.logger = errorLogger;
        this.activityInfo = activityInfoProvider;
        this.uiTracer = uiTraceRecorder;
    }

    /**
     * The static access methods below are what the task runnables and the session lambda use to
     * reach this handler's fields and helpers.
     */
    public static final ErrorLogger2 accessLogger(NativeUiTraceHandler handler) {
        return handler.logger;
    }

    public static final UiTraceInfo accessBuildTraceInfo(NativeUiTraceHandler handler, long timestamp, ClockSource2 clock, Activity activity) {
        return handler.buildTraceInfo(timestamp, clock, activity);
    }

    public static final String accessActivityKey(NativeUiTraceHandler handler, Activity activity) {
        return handler.activityKey(activity);
    }

    // Passes the new session id to the native tracer when tracing is enabled; failures are only logged.
    public static final void handleNewSession(NativeUiTraceHandler handler, Session session) {
        ErrorLogger2 errorLogger = handler.logger;
        Object outcome;
        try {
            Result.Companion companion = Result.Companion;
            // Checked when the task runs on the executor, not when the session event arrived.
            if (handler.config.isEnabled()) {
                TraceRecorder tracer = handler.nativeTracer;
                String id = session.getId();
                tracer.onSessionStarted(id);
            }
            outcome = Result.wrap(Unit.INSTANCE);
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            outcome = Result.wrap(ResultKt.createFailure(th));
        }
        Throwable error = Result.exceptionOrNull(outcome);
        if (error != null) {
            TraceLog.logError(errorLogger, "error while handling native ui traces on new session start", error);
        }
    }

    public static final void accessRecordUiTrace(NativeUiTraceHandler handler, String screenName, Activity activity, ClockSource2 clock) {
        handler.recordUiTrace(screenName, activity, clock);
    }

    public static final TraceRecorder accessNativeTracer(NativeUiTraceHandler handler) {
        return handler.nativeTracer;
    }

    public static final boolean accessShouldTrace(NativeUiTraceHandler handler, Activity activity) {
        return handler.shouldTrace(activity);
    }

    @Override
    public void registerSessionObserver() {
        ErrorLogger2 errorLogger = this.logger;
        Object outcome;
        try {
            Result.Companion companion = Result.Companion;
            // A failure here is logged and swallowed, leaving the handler without session updates.
            SessionListenerHelper.addListener(this);
            outcome = Result.wrap(Unit.INSTANCE);
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            outcome = Result.wrap(ResultKt.createFailure(th));
        }
        Throwable error = Result.exceptionOrNull(outcome);
        if (error != null) {
            TraceLog.logError(errorLogger, "error while registering native ui trace handler as SessionObserver", error);
        }
    }

    @Override
    public void unregisterSessionObserver() {
        ErrorLogger2 errorLogger = this.logger;
        Object outcome;
        try {
            Result.Companion companion = Result.Companion;
            SessionListenerHelper.removeListener(this);
            outcome = Result.wrap(Unit.INSTANCE);
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            outcome = Result.wrap(ResultKt.createFailure(th));
        }
        Throwable error = Result.exceptionOrNull(outcome);
        if (error != null) {
            TraceLog.logError(errorLogger, "error while unregistering native ui trace handler as SessionObserver", error);
        }
    }

    @Override
    public void onNewSessionStarted(Session session, Session otherSession) {
        NativeUiTraceHandler nativeUiTraceHandler = this;
        // Only the first session argument is used; the second is ignored.
        this.executor.execute(() -> handleNewSession(nativeUiTraceHandler, session));
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle bundle, ClockSource2 clock, long timestamp) {
        // For pre-created and created events, the bundle and clock are not forwarded; only the
        // callback timestamp is.
        this.executor.execute(new ActivityPreCreatedTask(activity, "onActivityPreCreated", this, this, activity, timestamp));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle, ClockSource2 clock, long timestamp) {
        this.executor.execute(new ActivityCreatedTask(activity, "onActivityCreated", this, this, activity, timestamp));
    }

    @Override
    public void onActivityResumed(Activity activity, ClockSource2 clock, long timestamp) {
        this.executor.execute(new ActivityResumedTask(activity, "onActivityResumed", this, this, activity, timestamp, clock));
    }

    @Override
    public void onActivityPaused(Activity activity, ClockSource2 clock) {
        this.executor.execute(new ActivityPausedTask(activity, "onActivityPaused", this, this, activity, clock));
    }

    public final void recordUiTrace(String screenName, Activity activity, ClockSource2 clock) {
        // The ui recording is keyed by the activity id and starts at the clock's current elapsed
        // and wall time.
        this.uiTracer.startRecording(ActivityNames.idOf(activity), screenName, clock.getElapsed(), clock.getWallTime());
        NativeTrace registerListener = this.nativeTracer.registerListener(activityKey(activity), TraceUtils.createUiTraceInfo(activity, this.activityInfo, clock.getWallTime()));
        // A non-null trace from registerListener stops the ui recording just started for this
        // activity id and hands the trace to finishNativeTrace. On null the recording stays open.
        if (registerListener != null) {
            this.uiTracer.stopRecording(ActivityNames.idOf(activity));
            TraceUtils.finishNativeTrace(this.logger, ActivityNames.nameOf(activity), registerListener);
        }
    }

    public final boolean shouldTrace(Activity activity) {
        // SDK activities are never traced, whatever the config says.
        if (ActivityUtils.isSdkActivity(activity)) {
            return false;
        }
        return this.config.isEnabled();
    }

    public final UiTraceInfo buildTraceInfo(long timestamp, ClockSource2 clock, Activity activity) {
        String obj;
        long elapsed = clock.getElapsed();
        long wallTime = clock.getWallTime();
        long versionCode = this.activityInfo.getVersionCode(activity);
        boolean isSupported = this.activityInfo.isSupported(activity);
        String activityTitle = this.activityInfo.getActivityTitle(activity);
        String nameOf = ActivityNames.nameOf(activity);
        CharSequence title = activity.getTitle();
        // A null title, or one whose toString is null, becomes an empty string. The final flag is
        // always false here.
        return new UiTraceInfo(timestamp, elapsed, wallTime, versionCode, isSupported, activityTitle, nameOf, (title == null || (obj = title.toString()) == null) ? "" : obj, false);
    }

    public final String activityKey(Activity activity) {
        // For an activity named Main with hash code 42 this gives Main-42, so calls for one
        // activity instance share a key.
        return ActivityNames.nameOf(activity) + '-' + activity.hashCode();
    }
}
