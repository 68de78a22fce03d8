/*
 * Builds user-step records for activity and fragment lifecycle events and hands them to a
 * collector. Public calls only queue work on the IO pool under the key "user_steps"; the queued
 * task checks the foreground-busy flag, stamps a new step with the current UTC time in
 * milliseconds, sets a generated message and args, then passes the step to the collector.
 * recordStep skips the queue and the busy check and dispatches a caller-built step directly.
 */
package ai.belmetor.library.tracking;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.logscollection.UserStepsCollector;
import ai.belmetor.library.model.UserStep;
import ai.belmetor.library.sessionreplay.di.SessionReplayDependencies;
import ai.belmetor.library.usersteps.UserStepsMessageGenerator;
import ai.belmetor.library.util.InstabugDateFormatter;
import ai.belmetor.library.util.threading.PoolProvider;

import java.util.concurrent.Future;

import kotlin.Unit;

public class UserStepsTracker {
    private static UserStepsTracker instance;

    /**
     * Created once with the tracker and shared by queued tasks and direct recordStep calls alike.
     */
    private final UserStepsCollector invoker = UserStepsCollector.create(SessionReplayDependencies.getLogsCollector());

    public Future<?> submitStepAsync(final String action, final String screenName) {
        // Arguments are swapped on the way in: action comes first here, but recordActivityStep
        // takes screenName first.
        return PoolProvider.submitOrderedIOTask("user_steps", () -> this.recordActivityStep(screenName, action));
    }

    public void trackLifecycleEvent(String event, String fragmentName, String extra) {
        // Parameters are remapped: fragmentName becomes the extra argument, extra becomes the
        // screen, and info is always null.
        postLifecycleStep(event, fragmentName, null, extra);
    }

    public void postLifecycleStep(final String event, final String extra, final String info, final String screen) {
        PoolProvider.postOrderedIOTask("user_steps", new Runnable() {
            @Override
            public void run() {
                // Drops the event entirely while the foreground is busy; nothing is queued again
                // later.
                if (InstabugCore.isForegroundBusy()) return;

                UserStep step = newStep(screen);
                String message = UserStepsMessageGenerator.generateFragmentLifecycleStepMessage(
                        screen,
                        event,
                        extra,
                        info
                );
                step.setMessage(message);
                // Args hold the step type, the event as first key, and null for the other two
                // keys.
                applyStepArgs(step, event);
                dispatchStep(step);
            }
        });
    }

    private static void applyStepArgs(UserStep step, String action) {
        setArgs(step, action, null, null);
    }

    private static void setArgs(UserStep step, String key1, String key2, String key3) {
        // Args copy the type already on the step, so setType must run before this call.
        step.setArgs(new UserStep.Args(step.getType(), key1, key2, key3));
    }

    private UserStep newStep(String type) {
        UserStep step = new UserStep();
        // Timestamp is taken when the task runs on the pool, not when the event was posted.
        step.setTimeStamp(InstabugDateFormatter.getCurrentUTCTimeStampInMiliSeconds());
        step.setType(type);
        return step;
    }

    private void dispatchStep(UserStep step) {
        invoker.invoke(step);
    }

    public void recordStep(UserStep userStep) {
        dispatchStep(userStep);
    }

    private UserStepsTracker() {}

    public static synchronized UserStepsTracker getInstance() {
        if (instance == null) {
            instance = new UserStepsTracker();
        }
        return instance;
    }

    private Unit recordActivityStep(String screenName, String action) {
        // Same busy check as the fragment path, so activity steps are also skipped, not delayed,
        // while busy.
        if (InstabugCore.isForegroundBusy()) return Unit.INSTANCE;

        UserStep step = newStep(screenName);
        String message = UserStepsMessageGenerator.generateActivityLifecycleStepMessage(screenName, action);
        step.setMessage(message);
        applyStepArgs(step, action);
        dispatchStep(step);
        return Unit.INSTANCE;
    }
}
