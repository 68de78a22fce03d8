/*
 * Runs a Runnable as a Callable, recording the running thread during the run, then marking itself
 * disposed and clearing the thread even if the run throws.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class ThreadTrackingTask extends FutureDisposable implements Callable {
    public ThreadTrackingTask(Runnable runnable) {
        super(runnable);
    }

    @Override
    public Void call() {
        runner = Thread.currentThread();
        try {
            runnable.run();
            return null;
        } finally {
            lazySet(DISPOSED);
            runner = null;
        }
    }
}
