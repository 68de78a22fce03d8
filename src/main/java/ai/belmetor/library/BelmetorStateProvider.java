/*
 * Holds the SDK's current on/off state, DISABLED until it is set, and broadcasts every change on
 * the state event bus.
 */
package ai.belmetor.library;

import ai.belmetor.library.core.eventbus.InstabugStateEventBus;

public final class BelmetorStateProvider {
    private static final BelmetorStateProvider INSTANCE = new BelmetorStateProvider();
    private volatile BelmetorState state = BelmetorState.DISABLED;

    private BelmetorStateProvider() {
    }

    public static BelmetorStateProvider getInstance() {
        return INSTANCE;
    }

    public BelmetorState getState() {
        return state;
    }

    public void setState(BelmetorState state) {
        // The field is written before posting, so subscribers that call getState see the new
        // value; posting the same value again still broadcasts it.
        this.state = state;
        InstabugStateEventBus.getInstance().post(state);
    }
}
