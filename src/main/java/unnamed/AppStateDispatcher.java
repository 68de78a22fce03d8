/*
 * Relays app-state events from the shared event bus to registered ModelFactory listeners, each
 * told the new event together with the one delivered before it. subscribe() attaches once to the
 * bus, filtered by the class key EventKeySelector gives each event, and every event then goes
 * through dispatchAndUpdateCurrentState onto the executor. There, dispatchToListeners hands each
 * listener an AppStateChange and only afterwards records the event as current. Listeners are held
 * weakly in a synchronized set, and the current event is guarded by this object's monitor, so both
 * can be touched from any thread. No bus event arrives before subscribe() is called, but
 * dispatchAndUpdateCurrentState also works when called directly.
 */
package unnamed;

import ai.belmetor.library.core.eventbus.AppStateEvent;
import ai.belmetor.library.core.eventbus.AppStateEventBus;
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable;
import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber;
import ai.belmetor.library.core.eventbus.instabugeventbus.operators.DistinctBy;
import ai.belmetor.library.core.eventbus.instabugeventbus.operators.EventBusOperatorKt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

public final class AppStateDispatcher {
    /**
     * Filters the app-state bus by the runtime-class key that EventKeySelector.INSTANCE yields for
     * each event.
     */
    public final DistinctBy distinctEvents = EventBusOperatorKt.distinctBy(AppStateEventBus.INSTANCE, EventKeySelector.INSTANCE);
    /**
     * Weak keys let a listener be collected once nothing else references it; the synchronized
     * wrapper covers add and remove, but iterating still needs a lock on the set, which
     * dispatchToListeners takes.
     */
    public final Set<ModelFactory> listeners = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    public final Executor executor;
    /**
     * Stays null until subscribe() runs; once set, later subscribe() calls do nothing.
     */
    public IBGDisposable subscription;
    /**
     * The event delivered last, passed as the previous state in each AppStateChange; null before
     * the first dispatch.
     */
    public AppStateEvent currentEvent;

    public AppStateDispatcher(@NonNull Executor executor) {
        this.executor = executor;
    }
    public void dispatchAndUpdateCurrentState(@NonNull AppStateEvent event) {
        // Delivery and the current-event update both run as one task on the executor, so the
        // previous value is read and replaced within the same task.
        executor.execute(() -> dispatchToListeners(this, event));
    }
    public static void forwardToDispatcher(AppStateDispatcher dispatcher, @NonNull AppStateEvent appStateDomainEvent) {
        dispatcher.dispatchAndUpdateCurrentState(appStateDomainEvent);
    }
    /**
     * Every listener sees the same previous value, because the current event is replaced only
     * after the loop. Example: with current A and new event B, each listener receives a change of
     * (B, A), and the current event then becomes B.
     */
    public static void dispatchToListeners(AppStateDispatcher dispatcher, @NonNull AppStateEvent newEvent) {
        // Locking the synchronized set keeps add or remove from another thread out of the
        // iteration.
        synchronized (dispatcher.listeners) {
            for (ModelFactory listener : dispatcher.listeners) {
                listener.onStateChanged(new AppStateChange(newEvent, dispatcher.getCurrentEvent()));
            }
        }
        dispatcher.setCurrentEvent(newEvent);
    }

    public void addListener(@NonNull ModelFactory listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull ModelFactory listener) {
        listeners.remove(listener);
    }

    @Nullable
    public AppStateEvent getCurrentEvent() {
        synchronized (this) {
            return currentEvent;
        }
    }

    public void setCurrentEvent(@Nullable AppStateEvent currentEvent) {
        synchronized (this) {
            this.currentEvent = currentEvent;
        }
    }

    public void registerListener(@NonNull ModelFactory listener) {
        addListener(listener);
    }

    public void unregisterListener(@NonNull ModelFactory listener) {
        removeListener(listener);
    }

    public void subscribe() {
        if (subscription == null) {
            // Equal to any other subscriber that adapts the same method reference
            final class DispatchSubscriber implements Subscriber<AppStateEvent>, FunctionDelegateProvider {
                @Override
                public void onNewEvent(@Nullable AppStateEvent appStateDomainEvent) {
                    forwardToDispatcher(AppStateDispatcher.this, appStateDomainEvent);
                }

                @Override
                public boolean equals(Object other) {
                    // Only objects that are both a Subscriber and a FunctionDelegateProvider can
                    // be equal, and then only when their delegates are equal.
                    if (other instanceof Subscriber && other instanceof FunctionDelegateProvider) {
                        return ObjectComparisons.areEqual(getFunctionDelegate(), ((FunctionDelegateProvider) other).getFunctionDelegate());
                    }
                    return false;
                }

                @Override
                public FunctionDelegate getFunctionDelegate() {
                    return new MethodReference(1, AppStateDispatcher.this, AppStateDispatcher.class, "dispatchAndUpdateCurrentState",
                            "dispatchAndUpdateCurrentState(Lai/belmetor/library/core/eventbus/AppStateEvent;)V", 0);
                }

                @Override
                public int hashCode() {
                    return getFunctionDelegate().hashCode();
                }
            }
            // Keeps the disposable so the null check above stops a second subscription.
            subscription = distinctEvents.subscribe(new DispatchSubscriber());
        }
    }
}
