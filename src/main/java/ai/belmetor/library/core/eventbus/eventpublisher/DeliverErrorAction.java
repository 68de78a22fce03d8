/*
 * Wraps one onError call on one error-handling subscriber as a no-argument function, so postError
 * can hand it to the exception handler; invoke delivers the error and returns Unit.
 */
package ai.belmetor.library.core.eventbus.eventpublisher;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


final class DeliverErrorAction extends Lambda implements Function0 {
    final Throwable error;
    final ErrorHandlingSubscriber subscriber;

    public DeliverErrorAction(ErrorHandlingSubscriber subscriber, Throwable error) {
        super(0);
        this.subscriber = subscriber;
        this.error = error;
    }

    public final void deliverError() {
        subscriber.onError(error);
    }

    @Override
    public Object invoke() {
        deliverError();
        return Unit.INSTANCE;
    }
}
