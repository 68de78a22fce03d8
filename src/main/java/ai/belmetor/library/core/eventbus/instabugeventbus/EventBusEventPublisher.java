/*
 * Keeps a set of subscribers and fans each event or error out to them; subscribe hands back a
 * disposable that takes the subscriber out again.
 */
package ai.belmetor.library.core.eventbus.instabugeventbus;

import ai.belmetor.library.core.eventbus.eventpublisher.ErrorHandlingSubscriber;
import ai.belmetor.library.core.eventbus.eventpublisher.EventPublisher;
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable;
import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber;
import ai.belmetor.library.util.BelmetorSDKLogger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Delivers each post to the current subscribers on the posting thread; a failing subscriber does
 * not stop the others.
 */
public final class EventBusEventPublisher<T> implements EventPublisher<T> {
    /**
     * Copy-on-write: each loop walks a snapshot, so subscribing or disposing during delivery
     * cannot throw. Being a set, adding one subscriber twice still delivers once.
     */
    private final Set<Subscriber<T>> subscribers = new CopyOnWriteArraySet<>();

    @Override
    public void post(T t) {
        for (Subscriber<T> subscriber : subscribers) {
            try {
                subscriber.onNewEvent(t);
            } catch (Exception e) {
                BelmetorSDKLogger.e("BELMETOR-Core", "Event subscriber failed: " + e.getMessage(), e);
            }
        }
    }

    @Override
    public void postError(Throwable th) {
        // Errors reach only ErrorHandlingSubscriber instances; unlike post, an exception from
        // onError propagates to the caller and skips the remaining subscribers.
        for (Subscriber<T> subscriber : subscribers) {
            if (subscriber instanceof ErrorHandlingSubscriber) {
                ((ErrorHandlingSubscriber<T>) subscriber).onError(th);
            }
        }
    }

    @Override
    public IBGDisposable subscribe(Subscriber<T> subscriber) {
        subscribers.add(subscriber);
        return () -> subscribers.remove(subscriber);
    }
}
