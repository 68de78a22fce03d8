/*
 * Runs Runnables on one ScheduledExecutorService built from the given ThreadFactory and returns
 * Disposable2 handles for them. Every scheduling path first passes the runnable through
 * RxJavaPlugins.onSchedule. Rejected submissions go to RxJavaPlugins.onError instead of
 * propagating. dispose, shutdown and scheduleDelayed share the volatile disposed flag, but only
 * scheduleDelayed checks it; scheduleDirect and schedulePeriodic rely on the shut-down executor
 * rejecting new work.
 */
package unnamed;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

// Executes tasks via a {@link ScheduledExecutorService}, supporting delayed and
// periodic execution and graceful/forced shutdown with disposable tracking.
public class ScheduledTaskExecutor extends Scheduler3.Worker2 implements Disposable2 {
    public final ScheduledExecutorService executor;

    /**
     * Set by whichever of dispose or shutdown runs first. It is volatile so scheduling threads see
     * it without locking.
     */
    public volatile boolean disposed;

    public ScheduledTaskExecutor(ThreadFactory threadFactory) {
        this.executor = ExecutorFactory.create(threadFactory);
    }

    @Override
    public Disposable2 scheduleNow(Runnable runnable) {
        // A zero delay takes the submit branch, so the null TimeUnit is never read.
        return scheduleDelayed(runnable, 0L, null);
    }

    @Override
    public Disposable2 scheduleDelayed(Runnable runnable, long delayTime, TimeUnit timeUnit) {
        if (disposed) {
            return EmptyDisposable.INSTANCE;
        }
        return scheduleActual(runnable, delayTime, timeUnit, null);
    }

    @Override
    public void dispose() {
        // shutdownNow interrupts running tasks and drops queued ones, whereas shutdown below lets
        // queued tasks finish. Either way, later submissions are rejected.
        if (!disposed) {
            disposed = true;
            executor.shutdownNow();
        }
    }

    public DisposableTask scheduleActual(Runnable runnable, long delayTime, TimeUnit timeUnit,
            DisposableContainer parent) {
        Runnable decoratedRunnable = RxJavaPlugins.onSchedule(runnable);

        DisposableTask task = new DisposableTask(decoratedRunnable, parent);
        if (parent != null) {
            // A container that refuses the task gets it back unsubmitted, so it never runs.
            if (!parent.add(task)) {
                return task;
            }
        }

        java.util.concurrent.ScheduledExecutorService exec = this.executor;
        java.util.concurrent.Future future;
        try {
            // A delay of zero or less submits immediately, so negative delays behave like zero.
            if (delayTime <= 0) {
                future = exec.submit((java.util.concurrent.Callable) task);
            } else {
                future = exec.schedule((java.util.concurrent.Callable) task, delayTime, timeUnit);
            }
            task.setFuture(future);
        } catch (RejectedExecutionException ex) {
            // On rejection the task is taken out of the container again and returned without a
            // future.
            if (parent != null) {
                parent.remove(task);
            }
            RxJavaPlugins.onError(ex);
        }

        return task;
    }

    public void shutdown() {
        if (!disposed) {
            disposed = true;
            executor.shutdown();
        }
    }

    public Disposable2 schedulePeriodic(Runnable runnable, long initialDelay, long period, TimeUnit timeUnit) {
        Runnable decoratedRunnable = RxJavaPlugins.onSchedule(runnable);

        // scheduleAtFixedRate throws IllegalArgumentException for a period of zero or less. Such a
        // period therefore wraps the runnable in an ExecutorTask bound to this executor and
        // submits it once, after initialDelay when that is positive.
        if (period <= 0L) {
            ExecutorTask task = new ExecutorTask(decoratedRunnable, this.executor);

            java.util.concurrent.ScheduledExecutorService exec = this.executor;
            java.util.concurrent.Future future;
            try {
                if (initialDelay <= 0) {
                    future = exec.submit(task);
                } else {
                    future = exec.schedule(task, initialDelay, timeUnit);
                }
                task.setFuture(future);
                return task;
            } catch (RejectedExecutionException ex) {
                RxJavaPlugins.onError(ex);
                return EmptyDisposable.INSTANCE;
            }
        }

        PeriodicTask periodicTask = new PeriodicTask(decoratedRunnable);
        try {
            java.util.concurrent.ScheduledFuture future = this.executor.scheduleAtFixedRate(periodicTask, initialDelay,
                    period, timeUnit);
            periodicTask.setFuture(future);
            return periodicTask;
        } catch (RejectedExecutionException ex) {
            RxJavaPlugins.onError(ex);
            return EmptyDisposable.INSTANCE;
        }
    }

    public Disposable2 scheduleDirect(Runnable runnable, long delay, TimeUnit timeUnit) {
        Runnable decoratedRunnable = RxJavaPlugins.onSchedule(runnable);
        ThreadTrackingTask task = new ThreadTrackingTask(decoratedRunnable);

        java.util.concurrent.ScheduledExecutorService exec = this.executor;
        java.util.concurrent.Future future;
        try {
            if (delay <= 0) {
                future = exec.submit(task);
            } else {
                future = exec.schedule(task, delay, timeUnit);
            }
            task.setFuture(future);
            return task;
        } catch (java.util.concurrent.RejectedExecutionException ex) {
            RxJavaPlugins.onError(ex);
            return EmptyDisposable.INSTANCE;
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
