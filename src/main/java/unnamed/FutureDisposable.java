/*
 * Lets a scheduled Future be cancelled through dispose, even when dispose happens before the
 * Future is known. The atomic reference holds either the real Future or one of two sentinel tasks,
 * FINISHED or DISPOSED. setFuture and dispose race through compare-and-set. Cancellation
 * interrupts only when the caller is not the runner thread.
 */
package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

public abstract class FutureDisposable extends AtomicReference<Future> implements bk1 {

    public final Runnable runnable;
    public Thread runner;
    public static final FutureTask FINISHED = new FutureTask(EmptyActions.NO_OP, null);
    public static final FutureTask DISPOSED = new FutureTask(EmptyActions.NO_OP, null);

    public FutureDisposable(Runnable runnable) {
        this.runnable = runnable;
    }

    /**
     * The loop retries when another thread changed the reference between get and compareAndSet.
     * After FINISHED, the new future is ignored. After DISPOSED, it is cancelled right away.
     */
    public final void setFuture(Future future) {
        Future future2;
        do {
            future2 = get();
            if (future2 == FINISHED) {
                return;
            }
            if (future2 == DISPOSED) {
                future.cancel(this.runner != Thread.currentThread());
                return;
            }
        } while (!compareAndSet(future2, future));
    }

    @Override
    public final void dispose() {
        Future future = get();
        if (future != FINISHED) {
            FutureTask futureTask = DISPOSED;
            if (future == futureTask) {
                return;
            }
            // The swap to DISPOSED happens even when no future is set yet. A later setFuture then
            // sees DISPOSED and cancels its future.
            if (!compareAndSet(future, futureTask) || future == null) {
                return;
            }
            future.cancel(this.runner != Thread.currentThread());
        }
    }

    @Override
    public final boolean isDisposed() {
        Future future = get();
        return future == FINISHED || future == DISPOSED;
    }
}
