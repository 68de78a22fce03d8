/*
 * Holds subscribers in a copy-on-write set and calls each one synchronously from post. subscribe
 * returns a handle that removes that subscriber.
 */
package ai.belmetor.library.core.eventbus;

import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber;
import ai.belmetor.library.util.BelmetorSDKLogger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import unnamed.Disposable2;

/**
 * Delivers each posted event to the current subscribers on the posting thread.
 */
public class EventBus<T> {
    /**
     * Copy-on-write lets post iterate while subscribers are added or removed, even from inside
     * onNewEvent. A subscriber added twice is kept once.
     */
    private final Set<Subscriber<T>> subscribers = new CopyOnWriteArraySet<>();

    public void post(T event) {
        for (Subscriber<T> subscriber : subscribers) {
            // A subscriber that throws an Exception is logged and skipped, so the remaining
            // subscribers still get the event; an Error is not caught.
            try {
                subscriber.onNewEvent(event);
            } catch (Exception e) {
                BelmetorSDKLogger.e("BELMETOR-Core", "Event subscriber failed: " + e.getMessage(), e);
            }
        }
    }

    public Disposable2 subscribe(Subscriber<T> subscriber) {
        subscribers.add(subscriber);
        return new Disposable2() {
            @Override
            public void dispose() {
                // Handles share the set, so if the same subscriber got two handles, disposing
                // either one removes it for both.
                subscribers.remove(subscriber);
            }

            @Override
            public boolean isDisposed() {
                return !subscribers.contains(subscriber);
            }
        };
    }
}
