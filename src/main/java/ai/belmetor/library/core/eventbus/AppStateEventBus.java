package ai.belmetor.library.core.eventbus;

import ai.belmetor.library.core.eventbus.instabugeventbus.InstabugEventBus;

/**
 * Carries the app's foreground and background transitions to their subscribers.
 */
public final class AppStateEventBus extends InstabugEventBus<AppStateEvent> {
    public static final AppStateEventBus INSTANCE = new AppStateEventBus();

    private AppStateEventBus() {
    }

    /**
     * Delivers the event to the subscribers registered at the time of the call.
     */
    public void emit(AppStateEvent event) {
        post(event);
    }
}
