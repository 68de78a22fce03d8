/*
 * Turns user-step callbacks into repro steps and, when tracking is enabled, into tracked steps.
 * Each callback is queued on the ordered executor under the "USER-STEPS" key. The queued task
 * first sends a visual step with the current view to the capturing proxy. Then, only while the
 * TRACK_USER_STEPS feature is enabled, it builds a UserStep with a generated message and records
 * it through UserStepsTracker.
 */
package ai.belmetor.library.visualusersteps;

import ai.belmetor.library.Feature;
import ai.belmetor.library.FeaturesStateManager;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.model.UserStep;
import ai.belmetor.library.tracking.UserStepsTracker;
import ai.belmetor.library.usersteps.UserStepsMessageGenerator;
import ai.belmetor.library.util.BelmetorSDKLogger;

import unnamed.jv7;

public final class UserStepsDispatcher implements UserStepsCallback {
    private final ai.belmetor.library.util.threading.OrderedExecutorService executor;
    private final ReproStepsCapturingProxy capturingProxy;

    public UserStepsDispatcher(ai.belmetor.library.util.threading.OrderedExecutorService executor, ReproStepsCapturingProxy capturingProxy) {
        this.executor = executor;
        this.capturingProxy = capturingProxy;
    }

    private final boolean isTrackingEnabled() {
        // The feature state is read again for each step, so toggling it affects the steps
        // dispatched after the change.
        return FeaturesStateManager.getInstance().getFeatureState("TRACK_USER_STEPS") == Feature.State.ENABLED;
    }

    private final String buildMessage(final String parentName, final String viewType, final String itemTitle) {
        return UserStepsMessageGenerator.generateUserActionStepMessage(
                parentName,
                trimViewType(viewType),
                null,
                itemTitle,
                InstabugCore.getCurrentView()
        );
    }

    @Override
    public void onUserStep(final long timestamp, final String parentName, final String parentId, final String itemTitle, final String viewType) {
        // Returns at once; the arguments are passed to dispatchUserStep in a different order from
        // this method's parameters.
        enqueue(() -> dispatchUserStep(this, parentName, parentId, timestamp, viewType, itemTitle));
    }

    private final void enqueue(Runnable task) {
        executor.execute("USER-STEPS", task);
    }

    public final String trimViewType(String viewType) {
        // viewType must be non-null, because length() runs without a check; strings longer than 30
        // characters log a warning and go through jv7.m1 with the 30-character limit.
        if (viewType.length() > 30) {
            BelmetorSDKLogger.w("BELMETOR-Core",
                    "User steps View Type string exceed the 30 characters limit. Extra characters will be trimmed");
            return jv7.m1(viewType, 30);
        }
        return viewType;
    }

    private static final void dispatchUserStep(
            final UserStepsDispatcher dispatcher,
            final String parentName,
            final String parentId,
            final long timestamp,
            final String viewType,
            final String itemTitle
    ) {
        // The visual step is sent whether or not tracking is enabled, with parentName, the current
        // view, parentId and a null last argument.
        dispatcher.capturingProxy.addVisualUserStep(
                parentName,
                InstabugCore.getCurrentView(),
                parentId,
                null
        );

        if (dispatcher.isTrackingEnabled()) {
            UserStepsTracker tracker = UserStepsTracker.getInstance();
            UserStep userStep = new UserStep();
            userStep.setTimeStamp(timestamp);
            userStep.setMessage(dispatcher.buildMessage(parentName, viewType, itemTitle));
            userStep.setType(parentName);
            // trimViewType runs here and again inside buildMessage, so an over-long view type logs
            // its warning twice.
            userStep.setArgs(new UserStep.Args(
                    userStep.getType(),
                    itemTitle,
                    dispatcher.trimViewType(viewType),
                    InstabugCore.getCurrentView()
            ));
            tracker.recordStep(userStep);
        }
    }
}
