/*
 * A shared event bus for NDKSessionCrashedEvent values. Its constructor is private, so getInstance
 * is the only way to obtain it, and the synchronized method builds the instance once.
 */
package ai.belmetor.library.core.eventbus;

public class OnSessionCrashedEventBus extends EventBus<NDKSessionCrashedEvent> {
    private static OnSessionCrashedEventBus onSessionCrashedEventBus;

    private OnSessionCrashedEventBus() {
    }

    public static synchronized OnSessionCrashedEventBus getInstance() {
        if (onSessionCrashedEventBus == null) {
            onSessionCrashedEventBus = new OnSessionCrashedEventBus();
        }

        return onSessionCrashedEventBus;
    }
}
