/*
 * A static entry point for posting IBGSdkCoreEvent values; post forwards each event unchanged to
 * the shared IBGCoreEventBus instance.
 */
package ai.belmetor.library.core.eventbus.coreeventbus;

public final class IBGCoreEventPublisher {
    public static final IBGCoreEventPublisher INSTANCE = new IBGCoreEventPublisher();

    private IBGCoreEventPublisher() {
    }

    public static final void post(IBGSdkCoreEvent iBGSdkCoreEvent) {
        IBGCoreEventBus.INSTANCE.post(iBGSdkCoreEvent);
    }
}
