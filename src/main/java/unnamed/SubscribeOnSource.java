/*
 * Subscribes to a source on a TaskScheduler. subscribeActual wraps the downstream observer, gives
 * it the wrapper through onSubscribe, then schedules the wrapper. When the task runs, the source's
 * accept receives the wrapper, whose success and error callbacks forward straight to downstream.
 * The wrapper holds the upstream handle in its own AtomicReference and the scheduled task in a
 * TaskHandle, and dispose releases both.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class SubscribeOnSource extends ValueSource {
    public final Scheduler2 source;
    public final TaskScheduler scheduler;

    public SubscribeOnSource(Scheduler2 scheduler2, TaskScheduler scheduler) {
        this.source = scheduler2;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(ValueObserver valueObserver) {
        SubscribeOnObserver subscribeOnObserver = new SubscribeOnObserver(valueObserver, this.source);
        // Downstream gets its handle before scheduling, and source.accept runs only from run(), so
        // no callback can reach downstream before onSubscribe.
        valueObserver.onSubscribe(subscribeOnObserver);
        // Stores the scheduled task's handle so dispose() disposes it as well.
        subscribeOnObserver.task.replace(this.scheduler.schedule(subscribeOnObserver));
    }

    public static final class SubscribeOnObserver extends AtomicReference implements ValueObserver, DisposeHandle, Runnable {
        public final ValueObserver downstream;
        public final TaskHandle task;
        public final Scheduler2 source;

        public SubscribeOnObserver(ValueObserver valueObserver, Scheduler2 scheduler2) {
            this.downstream = valueObserver;
            this.source = scheduler2;
            this.task = new TaskHandle();
        }

        @Override
        public void dispose() {
            DisposeHelper.dispose(this);
            this.task.dispose();
        }

        @Override
        public boolean isDisposed() {
            return DisposeHelper.isDisposed((DisposeHandle) get());
        }

        @Override
        public void onError(Throwable th) {
            this.downstream.onError(th);
        }

        @Override
        public void onSubscribe(DisposeHandle disposeHandle) {
            // Stores the upstream handle in this AtomicReference, which isDisposed and dispose act
            // on.
            DisposeHelper.set(this, disposeHandle);
        }

        @Override
        public void onSuccess(Object obj) {
            this.downstream.onSuccess(obj);
        }

        @Override // java.lang.Runnable
        public void run() {
            this.source.accept(this);
        }
    }
}
