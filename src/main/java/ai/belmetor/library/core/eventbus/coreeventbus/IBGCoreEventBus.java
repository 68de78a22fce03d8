/*
 * Holds the single bus for IBGSdkCoreEvent values, created when the class loads.
 */
package ai.belmetor.library.core.eventbus.coreeventbus;

import ai.belmetor.library.core.eventbus.instabugeventbus.InstabugEventBus;

public final class IBGCoreEventBus extends InstabugEventBus<IBGSdkCoreEvent> {
    public static final IBGCoreEventBus INSTANCE = new IBGCoreEventBus();

    /**
     * Private, so INSTANCE is the only bus.
     */
    private IBGCoreEventBus() {
    }
}
