/*
 * Runs submitted tasks one at a time, in submission order, on the delegate executor. Each task is
 * wrapped so that when it ends, even by throwing, it schedules the next one. active holds the
 * wrapper now running, and lock guards both it and the queue.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import kotlin.Unit;

public final class SerialExecutor implements Executor {
    public final ArrayDeque tasks;
    public final Executor delegate;
    public final Object lock;
    public Runnable active;

    public SerialExecutor(Executor delegate) {
        this.delegate = delegate;
        tasks = new ArrayDeque();
        lock = new Object();
    }

    @Override
    public void execute(Runnable runnable) {
        synchronized (this.lock) {
            tasks.offer((Runnable) () -> runAndScheduleNext(runnable, this));
            // A task is started here only when none is running. Otherwise the running task's
            // scheduleNext picks it up.
            if (active == null) {
                scheduleNext();
            }

            Unit unit = Unit.INSTANCE;
        }
    }

    public final void scheduleNext() {
        synchronized (this.lock) {
            Object localObject1;
            // An empty queue sets active to null, so the next execute call starts the chain again.
            active = (Runnable) (localObject1 = tasks.poll());
            if (localObject1 != null) {
                delegate.execute((Runnable) localObject1);
            }

            Unit unit = Unit.INSTANCE;
        }
    }

    public static void runAndScheduleNext(Runnable runnable, SerialExecutor _this) {
        try {
            runnable.run();
        } finally {
            _this.scheduleNext();
        }
    }
}
