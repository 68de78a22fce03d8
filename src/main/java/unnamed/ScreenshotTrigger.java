/*
 * Starts and ends UI traces for activities as lifecycle hooks arrive. Each hook hands its work to
 * the shared executor, and the queued task checks eligibility and the current platform before
 * calling the reporter. Because of this, the checks see the settings as they are when the task
 * runs, not when the hook fired. The pre-created, created and started hooks each begin a trace
 * with the screen name, window, title and clock readings. The destroyed hook ends the trace under
 * the same screen name.
 */
package unnamed;

import ai.belmetor.library.settings.SettingsManager;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import java.util.concurrent.Executor;

public final class ScreenshotTrigger implements ExtensionMarker {
    public final Settings config;
    public final UiTraceRecorder reporter;
    /**
     * Every hook runs its reporter work here, so traces are started and ended in the order this
     * executor runs the tasks.
     */
    public final Executor executor;

    public ScreenshotTrigger(Settings config, UiTraceRecorder reporter, Executor executor) {
        this.config = config;
        this.reporter = reporter;
        this.executor = executor;
    }

    /**
     * These static accessors let the anonymous Runnables reach the reporter and the eligibility
     * check through the trigger they captured.
     */
    public static final UiTraceRecorder getReporter(ScreenshotTrigger trigger) {
        return trigger.reporter;
    }

    private final boolean isEligible(Activity activity) {
        // SDK-owned activities are excluded first, and only after that is the config asked whether
        // UI tracing is on.
        return !ActivityUtils.isSdkActivity(activity) && this.config.isUiTraceEnabled();
    }

    public static final boolean checkEligible(ScreenshotTrigger trigger, Activity activity) {
        return trigger.isEligible(activity);
    }

    @Override // unnamed.ExtensionMarker
    public void onActivityStarted(final Activity activity, final ClockSource2 clockSource, final long startTimeNano) {
        final ScreenshotTrigger trigger = this;
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                SettingsManager settingsManager = SettingsManager.getInstance();
                int currentPlatform = settingsManager.getCurrentPlatform();
                // Both checks run inside the task, so an activity queued while tracing was on is
                // skipped if the setting is off by the time the task runs. The platform must equal
                // 2.
                if (ScreenshotTrigger.checkEligible(ScreenshotTrigger.this, activity) && currentPlatform == 2) {
                    UiTraceRecorder reporter = ScreenshotTrigger.getReporter(trigger);
                    String c = ActivityNames.getScreenName(activity);
                    Window window = activity.getWindow();
                    // The clock is read when the task runs, while startTimeNano is the value the
                    // caller passed in, so both moments reach the reporter.
                    reporter.startTrace(c, window, ActivityNames.getScreenTitle(activity), clockSource.getTimeMicros(), clockSource.getNanoTime(), startTimeNano);
                }
            }
        });
    }

    @Override // unnamed.ExtensionMarker
    public void onActivityPreCreated(final Activity activity, Bundle bundle, final ClockSource2 clockSource, final long startTimeNano) {
        final ScreenshotTrigger trigger = this;
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                SettingsManager settingsManager = SettingsManager.getInstance();
                int currentPlatform = settingsManager.getCurrentPlatform();
                if (ScreenshotTrigger.checkEligible(ScreenshotTrigger.this, activity) && currentPlatform == 2) {
                    UiTraceRecorder reporter = ScreenshotTrigger.getReporter(trigger);
                    String c = ActivityNames.getScreenName(activity);
                    Window window = activity.getWindow();
                    reporter.startTrace(c, window, ActivityNames.getScreenTitle(activity), clockSource.getTimeMicros(), clockSource.getNanoTime(), startTimeNano);
                }
            }
        });
    }

    @Override // unnamed.ExtensionMarker
    public void onActivityCreated(final Activity activity, Bundle bundle, final ClockSource2 clockSource, final long startTimeNano) {
        final ScreenshotTrigger trigger = this;
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                SettingsManager settingsManager = SettingsManager.getInstance();
                int currentPlatform = settingsManager.getCurrentPlatform();
                if (ScreenshotTrigger.checkEligible(ScreenshotTrigger.this, activity) && currentPlatform == 2) {
                    UiTraceRecorder reporter = ScreenshotTrigger.getReporter(trigger);
                    String c = ActivityNames.getScreenName(activity);
                    Window window = activity.getWindow();
                    reporter.startTrace(c, window, ActivityNames.getScreenTitle(activity), clockSource.getTimeMicros(), clockSource.getNanoTime(), startTimeNano);
                }
            }
        });
    }

    @Override // unnamed.ExtensionMarker
    public void onActivityDestroyed(final Activity activity) {
        // The clock object and the screen name are taken on the calling thread before queuing, but
        // the time values are read only inside the task. endTrace takes the nano time boxed as a
        // Long.
        final ClockSource2 clockSource = new ClockSource2();
        final String activityName = ActivityNames.getScreenName(activity);
        final ScreenshotTrigger trigger = this;
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                SettingsManager settingsManager = SettingsManager.getInstance();
                int currentPlatform = settingsManager.getCurrentPlatform();
                if (ScreenshotTrigger.checkEligible(ScreenshotTrigger.this, activity) && currentPlatform == 2) {
                    ScreenshotTrigger.getReporter(trigger).endTrace(activityName, clockSource.getTimeMicros(), Long.valueOf(clockSource.getNanoTime()));
                }
            }
        });
    }
}
