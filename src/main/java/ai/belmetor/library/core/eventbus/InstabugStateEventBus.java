/*
 * Gives one process-wide bus for BelmetorState values, created on first request.
 */
package ai.belmetor.library.core.eventbus;

import ai.belmetor.library.BelmetorState;

public class InstabugStateEventBus extends EventBus<BelmetorState> {
    private static InstabugStateEventBus instance;

    /**
     * Synchronized, so two first calls racing can never create two buses.
     */
    public static synchronized InstabugStateEventBus getInstance() {
        if (instance == null) {
            instance = new InstabugStateEventBus();
        }
        return instance;
    }
}
