/*
 * A shared event bus for SessionState values, created on the first getInstance call.
 * Synchronization keeps concurrent first calls from building two instances.
 */
package ai.belmetor.library.core.eventbus;

import ai.belmetor.library.model.session.SessionState;

public class SessionStateEventBus extends EventBus<SessionState> {

    private static SessionStateEventBus instance = null;

    public static synchronized SessionStateEventBus getInstance() {
        if (instance == null)
            instance = new SessionStateEventBus();

        return instance;
    }

}
