/*
 * Removes one subscriber from a publisher's map as a no-argument function, run through the
 * exception handler when a subscription handle is disposed. Removing an absent subscriber leaves
 * the map unchanged.
 */
package ai.belmetor.library.core.eventbus.eventpublisher;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


final class RemoveSubscriberAction extends Lambda implements Function0 {
    final AbstractEventPublisher publisher;
    final Subscriber subscriber;

    public RemoveSubscriberAction(AbstractEventPublisher publisher, Subscriber subscriber) {
        super(0);
        this.publisher = publisher;
        this.subscriber = subscriber;
    }

    public final void removeSubscriber() {
        publisher.subscribers.remove(subscriber);
    }

    @Override
    public Object invoke() {
        removeSubscriber();
        return Unit.INSTANCE;
    }
}
