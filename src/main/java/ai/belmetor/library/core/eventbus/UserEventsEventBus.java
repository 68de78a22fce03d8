/*
 * A shared event bus for UserEvent values, created lazily by a synchronized getInstance so that
 * concurrent first calls get one instance.
 */
package ai.belmetor.library.core.eventbus;

import ai.belmetor.library.user.UserEvent;

public class UserEventsEventBus extends EventBus<UserEvent> {

    private static UserEventsEventBus instance = null;

    public static synchronized UserEventsEventBus getInstance() {
        if (instance == null)
            instance = new UserEventsEventBus();

        return instance;
    }
}
