/*
 * Builds a derived bus that listens to a source bus and re-emits whatever its handleEvent decides
 * to post. Subscribing attaches the caller to this bus and, in the same call, registers a new
 * forwarder on the source that passes each source event into handleEvent. Both registrations sit
 * in one composite handle, so disposing it detaches from this bus and from the source together.
 * Until something subscribes, the operator receives nothing from the source.
 */
package ai.belmetor.library.core.eventbus.instabugeventbus;

import ai.belmetor.library.core.eventbus.eventpublisher.IBGCompositeDisposable;
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable;
import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.Function;
import kotlin.jvm.internal.FunctionReferenceImpl;

public abstract class AbstractOperatorEventBus<IN, OUT> extends InstabugEventBus<OUT> {
    private final InstabugEventBus<IN> source;

    public AbstractOperatorEventBus(InstabugEventBus<IN> instabugEventBus) {
        super();
        instabugEventBus.getClass();
        this.source = instabugEventBus;
    }

    public final InstabugEventBus<IN> getSource() {
        return source;
    }

    /**
     * Receives each source event; implementations call post to pass results on to this bus's
     * subscribers.
     */
    public abstract void handleEvent(IN input);

    @Override
    public IBGDisposable subscribe(final Subscriber<OUT> subscriber) {
        subscriber.getClass();
        IBGCompositeDisposable disposable = new IBGCompositeDisposable();
        disposable.add(super.subscribe(subscriber));
        // Forwards events of the source bus to handleEvent
        final class SourceSubscriber implements Subscriber, FunctionAdapter {
            @Override
            public final void onNewEvent(Object t) {
                AbstractOperatorEventBus.this.handleEvent((IN) t);
            }

            /**
             * Forwarders are equal only when they are the same instance. Every forwarder of this bus
             * builds its delegate from this bus and handleEvent.
             */
            @Override
            public final boolean equals(Object obj) {
                boolean equal = false;
                if ((obj instanceof Subscriber) && (obj instanceof FunctionAdapter)) {
                    // With identity equality, a publisher keyed by equality stores each subscribe
                    // call's forwarder separately rather than matching an earlier one.
                    equal = this == obj;
                }
                return equal;
            }

            @Override
            public final Function getFunctionDelegate() {
                return new FunctionReferenceImpl(
                        1,
                        AbstractOperatorEventBus.this,
                        AbstractOperatorEventBus.class,
                        "handleEvent",
                        "handleEvent(Ljava/lang/Object;)V",
                        0
                );
            }

            @Override
            public final int hashCode() {
                // Hashes through a fresh function reference to handleEvent on this bus.
                return getFunctionDelegate().hashCode();
            }
        }
        disposable.add(source.subscribe(new SourceSubscriber()));
        return disposable;
    }
}
