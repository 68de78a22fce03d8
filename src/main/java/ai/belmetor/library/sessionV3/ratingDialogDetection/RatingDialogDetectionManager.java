/*
 * Detects the activity named PlayCoreDialogWrapperActivity and turns its lifetime into a session
 * event. Activity callbacks arrive through trackActivity, onDialogStarted and onDialogEnded. Each
 * one hops to an ordered background queue, which checks that the feature and V3 sessions are
 * enabled, and then runs its work on the supplied executor; keyboard observation is sent on to the
 * main thread. The start time, end time and wall-clock end time wait in three fields until
 * onDialogEnded reports a RatingDialogData event and clears them along with the keyboard tracker.
 * A start must therefore precede its end for anything to be reported.
 */
package ai.belmetor.library.sessionV3.ratingDialogDetection;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.model.v3Session.SessionEvent;
import ai.belmetor.library.sessionV3.configurations.FeatureConfiguration;
import ai.belmetor.library.sessionV3.configurations.SessionConfigurationChecker;
import ai.belmetor.library.sessionV3.manager.SessionManager;
import ai.belmetor.library.sessionV3.providers.SessionDataReadinessProvider;
import ai.belmetor.library.util.DeviceStateProvider;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;
import ai.belmetor.library.util.threading.PoolProvider;

import android.app.Activity;
import android.os.Build;

import java.util.concurrent.Executor;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class RatingDialogDetectionManager implements RatingDialogActivityListener {
    private final Executor executor;
    private final SessionDataReadinessProvider sessionDataReadinessProvider;
    private final RatingDialogDurationTracker durationTracker;
    private final FeatureConfiguration featureConfig;
    private final SessionConfigurationChecker sessionConfig;
    /**
     * Monotonic microsecond start time; null until set, and null again after each end.
     */
    private Long dialogStartMicros;
    private Long dialogEndMicros;
    /**
     * Wall-clock end time in microseconds, that is, milliseconds times 1000.
     */
    private Long endTimestampMicros;

    public RatingDialogDetectionManager(Executor executor,
                                        SessionDataReadinessProvider sessionDataReadinessProvider,
                                        RatingDialogDurationTracker durationTracker,
                                        FeatureConfiguration featureConfig,
                                        SessionConfigurationChecker sessionConfig) {
        this.executor = executor;
        this.sessionDataReadinessProvider = sessionDataReadinessProvider;
        this.durationTracker = durationTracker;
        this.featureConfig = featureConfig;
        this.sessionConfig = sessionConfig;
    }

    /**
     * Static accessor that ActivityTrackingTask uses to reach the tracker.
     */
    public static RatingDialogDurationTracker getDurationTracker(RatingDialogDetectionManager manager) {
        return manager.durationTracker;
    }

    @Override
    public void trackActivity(Activity activity) {
        executor.execute(() -> {
            // Compares only the simple class name, so an activity with this name matches whatever
            // its package; the reflection and comparison run on the executor, not on the caller's
            // thread.
            if (isPlayCoreDialogActivity(Reflection.getOrCreateKotlinClass(activity.getClass()).getSimpleName())) {
                dispatchMainIfEnabled(new ActivityTrackingTask(this, activity));
            }
        });
    }

    @Override
    public void onDialogStarted(String activityName) {
        // The time is captured before any dispatch, so queueing does not delay the recorded start.
        long now = getNowMicros();
        if (isPlayCoreDialogActivity(activityName)) {
            dispatchIoIfEnabled(() -> {
                executor.execute(() -> setDialogStartMicros(now));
                return Unit.INSTANCE;
            });
        }
    }

    @Override
    public void onDialogEnded(String activityName) {
        long now = getNowMicros();
        // Two clocks are taken: the monotonic one gives the duration against the start, and the
        // wall clock gives the reported end timestamp, e.g. 42 ms becomes 42,000 µs.
        long endTimestamp = 1000 * System.currentTimeMillis();
        if (isPlayCoreDialogActivity(activityName)) {
            dispatchIoIfEnabled(() -> {
                executor.execute(() -> {
                    // Setting, reporting and clearing run as one task in this order, so the state
                    // survives until the event is built; if any step throws, the error is reported
                    // and logged and the remaining steps, clearing included, are skipped.
                    try {
                        setDialogEndMicros(now);
                        setEndTimestampMicros(endTimestamp);
                        reportDuration();
                        clearTracking();
                    } catch (Throwable throwable) {
                        String message = GenericExtKt.constructErrorMessage("Error while ending RatingDialogDetection ", throwable);
                        InstabugCore.reportError(throwable, message);
                        BelmetorSDKLogger.e("BELMETOR-Core", message, throwable);
                    }
                });
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * The enablement check runs on the ordered background queue at dispatch time, and only if it
     * passes is the producer posted to the main thread.
     */
    private void dispatchMainIfEnabled(Function0 producer) {
        PoolProvider.postOrderedIOTask("RATING_DIALOG_EXECUTOR", () -> {
            if (isFeatureActive()) {
                PoolProvider.postMainThreadTask(producer::invoke);
            }
        });
    }

    /**
     * Same enablement check under the same queue key, but the producer then runs directly on the
     * background queue.
     */
    private void dispatchIoIfEnabled(Function0 producer) {
        PoolProvider.postOrderedIOTask("RATING_DIALOG_EXECUTOR", () -> {
            if (isFeatureActive()) {
                producer.invoke();
            }
        });
    }

    public void setDialogStartMicros(Long dialogStartMicros) {
        this.dialogStartMicros = dialogStartMicros;
    }

    public void setDialogEndMicros(Long dialogEndMicros) {
        this.dialogEndMicros = dialogEndMicros;
    }

    public void setEndTimestampMicros(Long endTimestampMicros) {
        this.endTimestampMicros = endTimestampMicros;
    }

    private boolean isFeatureActive() {
        return featureConfig.isEnabled() && sessionConfig.isV3SessionEnabled();
    }

    private boolean isPlayCoreDialogActivity(String activityName) {
        if (activityName != null) {
            // Surrounding whitespace is trimmed before an exact, case-sensitive comparison; null
            // never matches.
            return Intrinsics.areEqual(StringsKt.trim(activityName).toString(), "PlayCoreDialogWrapperActivity");
        }
        return false;
    }

    private long getNowMicros() {
        return System.nanoTime() / 1000L;
    }

    private boolean isValidTimestamp(Long time) {
        // Null and non-positive times are rejected, so 0 can stand for unset in the arithmetic of
        // reportDuration.
        return time != null && time > 0L;
    }

    private boolean shouldReport() {
        if (!sessionDataReadinessProvider.isSessionActive()) {
            return false;
        }
        // Requires an active session, three positive times and an end strictly after the start;
        // e.g. a start of 2,000,000 µs and an end of 1,500,000 µs report nothing.
        return isValidTimestamp(dialogStartMicros)
                && isValidTimestamp(dialogEndMicros)
                && isValidTimestamp(endTimestampMicros)
                && ((dialogEndMicros != null ? dialogEndMicros : 0L) > (dialogStartMicros != null ? dialogStartMicros : 0L));
    }

    private void reportDuration() {
        // Nulls count as 0 only in this arithmetic, and shouldReport rejects them before the
        // values are used; e.g. an end of 5,000,000 minus a start of 2,000,000 gives 3,000,000 µs.
        long dialogDurationMicros =
                (dialogEndMicros != null ? dialogEndMicros : 0L)
                - (dialogStartMicros != null ? dialogStartMicros : 0L);
        long endTimestamp = endTimestampMicros != null ? endTimestampMicros : 0L;
        if (shouldReport()) {
            // On R and later the tracker's keyboard total is used, which is null when no keyboard
            // time has accumulated; older versions always send 0.
            Long duration = DeviceStateProvider.getOSVersion() >= Build.VERSION_CODES.R ? durationTracker.getDuration() : Long.valueOf(0L);
            var data = new RatingDialogData(endTimestamp, dialogDurationMicros, duration);
            SessionManager.INSTANCE.submitEvent(new SessionEvent.RatingDialogReady(data), true);
        }
    }

    /**
     * Resetting all three times means the next dialog needs a fresh start; the tracker is cleared
     * only on R and later, the same versions on which it is observed.
     */
    private void clearTracking() {
        if (DeviceStateProvider.getOSVersion() >= Build.VERSION_CODES.R) {
            durationTracker.clear();
        }
        dialogStartMicros = null;
        dialogEndMicros = null;
        endTimestampMicros = null;
    }
}
