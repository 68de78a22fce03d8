/*
 * Links a screen-off tracker to the background task. The constructor sets up lazies for the
 * tracker (ScreenOffSourceProvider) and the task (BackgroundTaskProvider), then subscribes to
 * SessionStateEventBus so that a FINISH state resets the tracker. scheduleRegistration posts work
 * to an IO thread that checks the SCREEN_OFF_MONITOR feature. Only when that feature is ENABLED
 * and a tracker exists is the background task registered with it. Neither lazy value is created at
 * construction.
 */
package ai.belmetor.library.tracking;

import ai.belmetor.library.Feature;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.core.eventbus.SessionStateEventBus;
import ai.belmetor.library.model.session.SessionState;
import ai.belmetor.library.util.threading.PoolProvider;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class ScreenOffController {

    private final Lazy monitorLazy;
    private final Lazy backgroundTaskLazy;

    public ScreenOffController() {
        monitorLazy = LazyKt.lazy(ScreenOffSourceProvider.INSTANCE);
        backgroundTaskLazy = LazyKt.lazy(BackgroundTaskProvider.INSTANCE);

        Function1 sessionStateCallback = new Function1() {
            @Override
            public Object invoke(Object p1) {
                invoke((SessionState) p1);
                return Unit.INSTANCE;
            }

            public final void invoke(SessionState state) {
                ScreenOffTracker monitor;
                // Other session states are ignored. Resolving the tracker can yield null when
                // there is no application context, and the lazy keeps that null for later calls.
                if (state == SessionState.FINISH) {
                    monitor = getMonitor(ScreenOffController.this);
                    if (monitor == null) return;
                    monitor.reset();
                }
            }
        };
        SessionStateEventBus.getInstance().subscribe(sessionState -> invokeCallback(sessionStateCallback, sessionState));
    }

    /**
     * Static accessor through which the anonymous session callback reaches the controller's lazy
     * tracker.
     */
    public static final ScreenOffTracker getMonitor(ScreenOffController controller) {
        return controller.resolveMonitor();
    }

    private final ScreenOffTracker resolveMonitor() {
        return (ScreenOffTracker) monitorLazy.getValue();
    }

    private final BackgroundTask getBackgroundTask() {
        return (BackgroundTask) backgroundTaskLazy.getValue();
    }

    private static final void invokeCallback(Function1 callback, Object value) {
        callback.invoke(value);
    }

    private static final void registerBackgroundAction(ScreenOffController controller) {
        ScreenOffTracker monitor;
        // The feature state is read when the IO task runs; if it is not ENABLED nothing is
        // registered.
        if (InstabugCore.getFeatureState("SCREEN_OFF_MONITOR") != Feature.State.ENABLED) return;
        monitor = controller.resolveMonitor();
        if (monitor == null) return;
        monitor.register(controller.getBackgroundTask());
    }

    public final void scheduleRegistration() {
        ScreenOffController controller = this;
        PoolProvider.postIOTask(() -> registerBackgroundAction(controller));
    }
}
