/*
 * Keeps listeners in a copy-on-write list and turns each posted event into a NotifyTask handed to
 * the executor with threadName as its key. Delivery happens later on the executor, never inside
 * postEvent.
 */
package ai.belmetor.library.eventregistry;

import ai.belmetor.library.util.threading.OrderedExecutorService;

import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.LayoutCallback;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OrderedEventRegistry implements EventRegistry {

    private final OrderedExecutorService executor;
    private final CopyOnWriteArrayList<LayoutCallback> listeners;
    private final String errorMessage;
    private final String threadName;

    public static final CopyOnWriteArrayList<LayoutCallback> getListeners(OrderedEventRegistry registry) {
        return registry.listeners;
    }

    // Applies the default values for the arguments flagged in the mask
    public OrderedEventRegistry(
            OrderedExecutorService executor, String errorMessage,
            String threadName, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 2 selects the default error message and bit 4 the default thread name. For example,
        // mask 6 replaces both values, while mask 0 keeps the given ones.
        this(executor,
                (defaultsMask & 2) != 0 ? "Failed to notify listeners" : errorMessage,
                (defaultsMask & 4) != 0 ? "ORDERED_EVENT_REGISTRY" : threadName);
    }

    public OrderedEventRegistry(
            OrderedExecutorService executor, String errorMessage,
            String threadName) {
        this.executor = executor;
        this.errorMessage = errorMessage;
        this.threadName = threadName;
        this.listeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public boolean addListener(LayoutCallback listener) {
        // addIfAbsent compares by equals, so a second add of the same listener returns false and
        // it is still notified once.
        return listeners.addIfAbsent(listener);
    }

    @Override
    public boolean removeListener(LayoutCallback listener) {
        return listeners.remove(listener);
    }

    @Override
    public void postEvent(Object payload) {
        // The listener list is read when the task runs, not at post time, so listeners added
        // before then also receive this event.
        executor.execute(this.threadName,
                new NotifyTask(executor, "SDK-Core", errorMessage,
                        OrderedEventRegistry.this, payload));
    }
}
