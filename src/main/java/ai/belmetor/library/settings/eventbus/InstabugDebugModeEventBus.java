/*
 * Process-wide singleton event bus carrying Boolean values; getInstance creates it lazily while
 * holding the class lock, so concurrent first callers all share one instance.
 */
package ai.belmetor.library.settings.eventbus;

import ai.belmetor.library.core.eventbus.EventBus;

public class InstabugDebugModeEventBus extends EventBus<Boolean> {

    private static InstabugDebugModeEventBus instance;

    private InstabugDebugModeEventBus() {
    }

    public static synchronized InstabugDebugModeEventBus getInstance() {
        if (instance == null) {
            instance = new InstabugDebugModeEventBus();
        }
        return instance;
    }
}
