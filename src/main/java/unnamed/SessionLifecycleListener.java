/*
 * Callbacks for a session change, for stop, and for activity start, pause and destroy. Each
 * activity callback also receives a ClockSource2.
 */
package unnamed;

import ai.belmetor.library.model.common.Session;

import android.app.Activity;

public interface SessionLifecycleListener {
    void onSessionChanged(Session session);

    void onStop();

    void onActivityStarted(Activity activity, ClockSource2 timeSource);

    void onActivityDestroyed(Activity activity, ClockSource2 timeSource);

    void onActivityPaused(Activity activity, ClockSource2 timeSource);
}
