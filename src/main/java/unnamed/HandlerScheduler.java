/*
 * Runs tasks on an Android Handler for a scheduler abstraction. Each task passes through
 * SchedulerHooks.onSchedule and is wrapped in a ScheduledRunnable, which is posted to the handler
 * and can be cancelled by removing its callback. Direct scheduling posts straight to the handler.
 * A HandlerWorker tags its messages with itself, so disposing the worker removes all of its
 * pending tasks at once, while each returned ScheduledRunnable can still cancel its own task.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

public final class HandlerScheduler extends Scheduler3 {
    public final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Scheduler3.Worker2 createWorker() {
        return new HandlerWorker(this.handler);
    }

    @Override
    public Disposable2 scheduleDirect(Runnable runnable, long j, TimeUnit timeUnit) {
        if (runnable == null) {
            NullCheck.throwNpe("run == null");
            return null;
        } else if (timeUnit != null) {
            Runnable wrapped = SchedulerHooks.onSchedule(runnable);
            ScheduledRunnable scheduledRunnable = new ScheduledRunnable(this.handler, wrapped);
            // The delay is converted with toMillis, which truncates, so a delay of 500
            // microseconds becomes 0 ms.
            this.handler.postDelayed(scheduledRunnable, timeUnit.toMillis(j));
            return scheduledRunnable;
        } else {
            NullCheck.throwNpe("unit == null");
            return null;
        }
    }

    public static final class HandlerWorker extends Scheduler3.Worker2 {
        /**
         * Volatile so that a dispose on another thread is seen by schedule, which reads the flag
         * both before and after posting.
         */
        public volatile boolean disposed;
        public final Handler handler;

        public HandlerWorker(Handler handler2) {
            this.handler = handler2;
        }

        @Override
        public Disposable2 schedule(Runnable runnable, long j, TimeUnit timeUnit) {
            if (runnable == null) {
                NullCheck.throwNpe("run == null");
                return null;
            } else if (timeUnit != null) {
                if (this.disposed) {
                    return NoOpDisposables.disposed();
                }
                Runnable wrapped = SchedulerHooks.onSchedule(runnable);
                ScheduledRunnable scheduledRunnable = new ScheduledRunnable(this.handler, wrapped);
                Message obtain = Message.obtain(this.handler, scheduledRunnable);
                // tag the message with this worker so dispose() can remove it
                obtain.obj = this;
                this.handler.sendMessageDelayed(obtain, timeUnit.toMillis(j));
                // Checked again because dispose may have run between the first check and the send;
                // in that case the task just sent is removed and a disposed handle is returned.
                if (!this.disposed) {
                    return scheduledRunnable;
                }
                this.handler.removeCallbacks(scheduledRunnable);
                return NoOpDisposables.disposed();
            } else {
                NullCheck.throwNpe("unit == null");
                return null;
            }
        }

        @Override
        public void dispose() {
            this.disposed = true;
            // Removes every callback and message whose token is this worker; because schedule sets
            // obj on each message, this matches all of the worker's pending tasks.
            this.handler.removeCallbacksAndMessages(this);
        }

        @Override
        public boolean isDisposed() {
            return this.disposed;
        }
    }

    public static final class ScheduledRunnable implements Runnable, Disposable2 {
        public volatile boolean disposed;
        public final Handler handler;
        public final Runnable runnable;

        public ScheduledRunnable(Handler handler2, Runnable runnable2) {
            this.handler = handler2;
            this.runnable = runnable2;
        }

        @Override
        public void dispose() {
            this.disposed = true;
            this.handler.removeCallbacks(this);
        }

        @Override
        public boolean isDisposed() {
            return this.disposed;
        }

        @Override
        public void run() {
            // Any Throwable from the task goes to SchedulerHooks.onError instead of propagating
            // into the handler's looper.
            try {
                this.runnable.run();
            } catch (Throwable th) {
                SchedulerHooks.onError(th);
            }
        }
    }
}
