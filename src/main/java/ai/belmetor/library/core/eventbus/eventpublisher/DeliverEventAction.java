package ai.belmetor.library.core.eventbus.eventpublisher;

import unnamed.LambdaBase;
import unnamed.Producer;
import unnamed.Unit;

/**
 * Defers subscriber.onNewEvent(event) so runDefensive can run it under the handler's guard.
 */
final class DeliverEventAction extends LambdaBase implements Producer {
    final Object event;
    final Subscriber subscriber;

    public DeliverEventAction(Subscriber subscriber, Object event) {
        this.subscriber = subscriber;
        this.event = event;
        super(0);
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
