/*
 * Wraps a Runnable so it can be cancelled and removed from a TaskRegistry, keeping the registry, a
 * Future and the running thread in three atomic slots. run() records the current thread, runs the
 * task and sends any Throwable to ErrorReporter, then swaps the registry and future slots to DONE
 * and removes itself from the registry. dispose() swaps the future slot to a cancel marker and
 * cancels any stored Future, then swaps the registry slot to DISPOSED and removes itself.
 * setFuture() may arrive after dispose(); in that case it cancels the given Future at once, using
 * the interrupt choice dispose() recorded.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * A disposable task that tracks its parent, its Future and the thread running it.
 */
public final class DisposableTask extends AtomicReferenceArray<Object> implements Runnable, Callable<Object>, Disposable2 {

    public final Runnable task;

    /**
     * Slot indexes in the three-element array: the owning registry, the Future, and the thread
     * currently running the task.
     */
    static final int PARENT_INDEX = 0;
    static final int FUTURE_INDEX = 1;
    static final int RUNNER_INDEX = 2;

    /**
     * Markers written into the slots and compared by identity, so each is a distinct object and
     * never equal to a real registry or Future.
     */
    public static final Object DISPOSED = new Object();
    public static final Object CANCELLED_NO_INTERRUPT = new Object();
    public static final Object CANCELLED_INTERRUPT = new Object();

    public static final Object DONE = new Object();

    public DisposableTask(Runnable task, TaskRegistry parent) {
        super(3);
        this.task = task;
        this.lazySet(PARENT_INDEX, parent);
    }

    @Override
    public Object call() {
        run();
        return null;
    }

    @Override
    public void run() {
        lazySet(RUNNER_INDEX, Thread.currentThread());
        try {
            task.run();
        } catch (Throwable ex) {
            ErrorReporter.report(ex);
        } finally {
            lazySet(RUNNER_INDEX, null);

            Object o = get(PARENT_INDEX);
            // The registry is removed only by the call that wins the swap to DONE, so a concurrent
            // dispose() cannot remove it a second time; a null registry is still swapped to DONE,
            // but then there is nothing to remove.
            if (o != DISPOSED && compareAndSet(PARENT_INDEX, o, DONE) && o != null) {
                ((TaskRegistry) o).remove(this);
            }

            for (;;) {
                o = get(FUTURE_INDEX);
                // The loop retries until the future slot becomes DONE. A cancel marker already in
                // the slot is left in place, so setFuture() still cancels a Future that arrives
                // late.
                if (o == CANCELLED_NO_INTERRUPT || o == CANCELLED_INTERRUPT || compareAndSet(FUTURE_INDEX, o, DONE)) {
                    break;
                }
            }
        }
    }

    @Override
    public void dispose() {
        for (;;) {
            Object o = get(FUTURE_INDEX);
            if (o == DONE || o == CANCELLED_NO_INTERRUPT || o == CANCELLED_INTERRUPT) {
                break;
            }
            // A task that disposes itself from inside run() does not interrupt its own thread; any
            // other caller asks for interruption.
            boolean interrupt = get(RUNNER_INDEX) != Thread.currentThread();
            Object u = interrupt ? CANCELLED_INTERRUPT : CANCELLED_NO_INTERRUPT;
            if (compareAndSet(FUTURE_INDEX, o, u)) {
                // The slot is still null when dispose() runs before setFuture(); the marker
                // written above then makes setFuture() do the cancelling.
                if (o != null) {
                    ((Future<?>) o).cancel(interrupt);
                }
                break;
            }
        }

        for (;;) {
            Object o = get(PARENT_INDEX);
            // Nothing is removed when the task has already finished, was already disposed or was
            // given no registry.
            if (o == DONE || o == DISPOSED || o == null) {
                return;
            }
            if (compareAndSet(PARENT_INDEX, o, DISPOSED)) {
                ((TaskRegistry) o).remove(this);
                return;
            }
        }
    }

    @Override
    public boolean isDisposed() {
        Object o = get(PARENT_INDEX);
        // Reports true after completion as well as after disposal, so a task that finished
        // normally also counts as disposed.
        return o == DISPOSED || o == DONE;
    }

    public void setFuture(Future<?> future) {
        for (;;) {
            Object o = get(FUTURE_INDEX);
            if (o == DONE) {
                return;
            }
            if (o == CANCELLED_NO_INTERRUPT) {
                future.cancel(false);
                return;
            }
            if (o == CANCELLED_INTERRUPT) {
                future.cancel(true);
                return;
            }
            if (compareAndSet(FUTURE_INDEX, o, future)) {
                return;
            }
        }
    }
}
