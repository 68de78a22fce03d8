/*
 * Wraps one onNewEvent call for one subscriber as a no-argument function that post runs through
 * the exception handler; invoke delivers the stored event and returns Unit.
 */
package ai.belmetor.library.core.eventbus.eventpublisher;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


final class DeliverEventAction extends Lambda implements Function0 {
    final Object event;
    final Subscriber subscriber;

    public DeliverEventAction(Subscriber subscriber, Object event) {
        super(0);
        this.subscriber = subscriber;
        this.event = event;
    }

    public final void deliverEvent() {
        subscriber.onNewEvent(event);
    }

    @Override
    public Object invoke() {
        deliverEvent();
        return Unit.INSTANCE;
    }
}
