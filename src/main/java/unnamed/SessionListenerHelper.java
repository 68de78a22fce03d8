/*
 * Static front for the listener list kept by the provider from ServiceLocator.getUuidProvider;
 * each call fetches the provider anew.
 */
package unnamed;

import ai.belmetor.library.model.common.Session;

import java.util.Collection;

public abstract class SessionListenerHelper {
    public static void addListener(ActivityLifecycleListener activityLifecycleListener) {
        ServiceLocator.getUuidProvider().addListener(activityLifecycleListener);
    }

    public static void notifyNewSession(Session session, Session session2) {
        // Calls onNewSessionStarted on every listener in the collection returned at call time,
        // passing both sessions in the given order; the cast requires it to hold only
        // ActivityLifecycleListener.
        for (ActivityLifecycleListener activityLifecycleListener : (Collection<ActivityLifecycleListener>) ServiceLocator.getUuidProvider().getListeners()) {
            activityLifecycleListener.onNewSessionStarted(session, session2);
        }
    }

    public static void removeListener(ActivityLifecycleListener activityLifecycleListener) {
        ServiceLocator.getUuidProvider().removeListener(activityLifecycleListener);
    }
}
