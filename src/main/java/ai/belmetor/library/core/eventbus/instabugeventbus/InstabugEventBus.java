/*
 * A plain event bus that posts events of type T, or any subtype, to its subscribers through a
 * publisher owned by this instance; subscribe rejects null with NullPointerException.
 */
package ai.belmetor.library.core.eventbus.instabugeventbus;

import ai.belmetor.library.core.eventbus.eventpublisher.EventPublisher;
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable;
import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber;

public class InstabugEventBus<T> {
    private final EventPublisher<T> eventPublisher = new EventBusEventPublisher<>();

    public <E extends T> void post(E e) {
        eventPublisher.post(e);
    }

    public IBGDisposable subscribe(Subscriber<T> subscriber) {
        subscriber.getClass();
        return eventPublisher.subscribe(subscriber);
    }
}
