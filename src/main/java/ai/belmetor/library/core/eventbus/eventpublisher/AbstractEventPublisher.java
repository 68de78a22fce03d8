/*
 * Keeps a concurrent map from each subscriber to the handle that removes it, and sends events and
 * errors out to those subscribers. Every add, delivery and removal runs as a small Function0
 * action through the exception handler, which is fetched from CoreServiceLocator each time it is
 * used.
 */
package ai.belmetor.library.core.eventbus.eventpublisher;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public class AbstractEventPublisher<T> implements EventPublisher<T> {
    /**
     * Package-visible so RemoveSubscriberAction can remove entries; iterating its keys during a
     * post does not fail if subscribers are added or removed meanwhile.
     */
    final ConcurrentHashMap<Subscriber<T>, IBGDisposable> subscribers = new ConcurrentHashMap<>();

    private final IBGEventBusExceptionHandler getExceptionHandler() {
        return CoreServiceLocator.getEventBusExceptionHandler();
    }

    @Override
    public void post(T event) {
        // Each subscriber gets its own runDefensive call, so the handler meets each subscriber's
        // failure separately.
        for (Object o : subscribers.keySet()) {
            getExceptionHandler().runDefensive(new DeliverEventAction((Subscriber) o, event));
        }
    }

    @Override
    public void postError(Throwable error) {
        // Only subscribers that also implement ErrorHandlingSubscriber receive errors.
        for (ErrorHandlingSubscriber errorHandlingSubscriber : (List<ErrorHandlingSubscriber>) CollectionsKt.filterIsInstance((Iterable) subscribers.keySet(), ErrorHandlingSubscriber.class)) {
            getExceptionHandler().runDefensive(new DeliverErrorAction((ErrorHandlingSubscriber) errorHandlingSubscriber, error));
        }
    }

    @Override
    public IBGDisposable subscribe(Subscriber<T> subscriber) {
        subscriber.getClass();
        final class AddSubscriber extends Lambda implements Function0 {
            private static final void scheduleRemoval(AbstractEventPublisher publisher, Subscriber subscriber) {
                IBGEventBusExceptionHandler exceptionHandler = publisher.getExceptionHandler();
                exceptionHandler.runDefensive(new RemoveSubscriberAction(publisher, subscriber));
            }

            public final void addSubscriber() {
                // An equal subscriber already present keeps its first handle, so subscribing it
                // again returns that same disposable.
                if (subscribers.get(subscriber) == null) {
                    // Disposing the returned handle removes the subscriber again
                    subscribers.put(subscriber, (IBGDisposable) () -> scheduleRemoval(AbstractEventPublisher.this, subscriber));
                }
            }

            @Override
            public Object invoke() {
                addSubscriber();
                return Unit.INSTANCE;
            }

            public AddSubscriber() {
                super(0);
            }
        }
        getExceptionHandler().runDefensive(new AddSubscriber());
        Object obj = subscribers.get(subscriber);
        // Throws NullPointerException if the add left no entry, such as when it failed inside the
        // handler.
        obj.getClass();
        return (IBGDisposable) obj;
    }
}
