/*
 * Function0 used by ScreenOffController as a lazy initializer; it supplies a BackgroundTask. When
 * run, the task creates a background app-state event and, on an IO thread, marks the app as
 * backgrounded, ends the current session and emits the event.
 */
package ai.belmetor.library.tracking;

import ai.belmetor.library.AppStateTracker;
import ai.belmetor.library.core.eventbus.AppStateEvent;
import ai.belmetor.library.core.eventbus.AppStateEventBus;
import ai.belmetor.library.model.v3Session.SessionEvent;
import ai.belmetor.library.sessionV3.manager.SessionManager;
import ai.belmetor.library.util.threading.PoolProvider;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class BackgroundTaskProvider extends Lambda implements Function0 {

    public static final BackgroundTaskProvider INSTANCE = new BackgroundTaskProvider();

    public BackgroundTaskProvider() {
        super(0);
    }

    @Override
    public final BackgroundTask invoke() {
        return () -> postBackgroundEvent();
    }

    private static final void postBackgroundEvent() {
        AppStateEvent.BackgroundAppStateEvent event = new AppStateEvent.BackgroundAppStateEvent();
        PoolProvider.postIOTask(() -> dispatchBackgroundEvent(event));
    }

    /**
     * getClass is a null check on the event. The tracker update and the session end happen before
     * AppStateEventBus subscribers receive the event.
     */
    private static final void dispatchBackgroundEvent(AppStateEvent.BackgroundAppStateEvent event) {
        event.getClass();
        AppStateTracker.getInstance().onBackground();
        SessionManager.INSTANCE.endSession(new SessionEvent.End(false, false, 3, null));
        AppStateEventBus.INSTANCE.emit(event);
    }
}
