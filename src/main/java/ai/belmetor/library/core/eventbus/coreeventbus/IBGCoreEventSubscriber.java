/*
 * A static entry point for registering on IBGCoreEventBus. subscribe forwards the given subscriber
 * to the shared bus and returns the IBGDisposable that the bus hands back.
 */
package ai.belmetor.library.core.eventbus.coreeventbus;

import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable;
import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber;

public final class IBGCoreEventSubscriber {
    public static final IBGCoreEventSubscriber INSTANCE = new IBGCoreEventSubscriber();

    private IBGCoreEventSubscriber() {
    }

    public static final IBGDisposable subscribe(Subscriber<IBGSdkCoreEvent> subscriber) {
        return IBGCoreEventBus.INSTANCE.subscribe(subscriber);
    }
}
