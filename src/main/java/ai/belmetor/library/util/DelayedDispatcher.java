package ai.belmetor.library.util;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implementation of the {@link Dispatcher} interface that delays the delivery of submitted values
 * by a given delay.
 *
 * A submitted value is stored as the pending value. If no delivery is scheduled yet, one is
 * scheduled after the given delay; values submitted while a delivery is pending only replace the
 * pending value. When the delay elapses, the callback receives the latest pending value.
 *
 * @param scheduler The scheduler to be used to handle the delayed executions.
 */
public final class DelayedDispatcher implements Dispatcher {
    private final ScheduledExecutorService scheduler;
    private AtomicReference pendingValue;
    private volatile Future pendingFuture;

    public DelayedDispatcher(ScheduledExecutorService scheduler) {
        this.scheduler = scheduler;
        this.pendingValue = new AtomicReference(null);
    }

    @Override
    public void submit(final Callback callback, final Object result, final long delayMs) {
        // Stored before the pending check, so a delivery already scheduled picks up this value.
        this.pendingValue.set(result);
        Future currentPendingFuture = this.pendingFuture;
        // A delivery is already scheduled and will pick up the latest value
        if (currentPendingFuture != null && !currentPendingFuture.isDone()) {
            // This call's callback and delay are dropped; the pending delivery keeps the ones it
            // was scheduled with.
            return;
        }
        this.scheduleCallback(callback, delayMs);
    }

    private final void scheduleCallback(Callback callback, long delayMs) {
        final DelayedDispatcher dispatcher = this;
        Runnable command = new Runnable() {
            public final void run() {
                DelayedDispatcher.runPendingCallback(dispatcher, callback);
            }
        };
        Future future = this.scheduler.schedule(command, delayMs, TimeUnit.MILLISECONDS);
        this.pendingFuture = future;
    }

    /**
     * A null pending value is never delivered, and the value is not cleared after delivery.
     */
    private static final void runPendingCallback(DelayedDispatcher dispatcher, Callback callback) {
        // Clearing the future lets the next submit schedule a new delivery; it is cleared before
        // the value is read, even when nothing is delivered.
        dispatcher.pendingFuture = null;

        Object value = dispatcher.pendingValue.get();
        if (value != null) {
            callback.invoke(value);
        }
    }
}
