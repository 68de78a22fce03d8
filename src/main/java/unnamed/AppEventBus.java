/*
 * Lazily creates one shared event bus on the first getInstance call, then keeps returning that
 * same object.
 */
package unnamed;

import ai.belmetor.library.core.eventbus.EventBus;

public class AppEventBus extends EventBus {
    public static AppEventBus instance;

    public static AppEventBus getInstance() {
        if (instance == null) {
            instance = new AppEventBus();
        }
        return instance;
    }
}
