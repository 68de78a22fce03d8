/*
 * Keeps one shared event bus in a static field, creating it on the first getInstance call and
 * returning that same object afterwards.
 */
package unnamed;

import ai.belmetor.library.core.eventbus.EventBus;

public class CoreEventBus extends EventBus {
    public static CoreEventBus instance;

    public static CoreEventBus getInstance() {
        CoreEventBus coreEventBus = instance;
        if (coreEventBus != null) {
            return coreEventBus;
        }
        CoreEventBus created = new CoreEventBus();
        instance = created;
        return created;
    }
}
