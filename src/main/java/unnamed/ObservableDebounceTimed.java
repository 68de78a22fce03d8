/*
 * Debounce operator: each upstream item schedules a timer on a scheduler worker and cancels the
 * previous one, so an item reaches downstream only once the delay passes with no newer item. Items
 * are tagged with an increasing index, and a timer delivers only if its index is still the latest.
 * Completion delivers any pending item at once before completing, while an error drops it.
 * Disposing cancels upstream and the worker, which stops pending timers.
 */
package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class ObservableDebounceTimed
extends UpstreamObservable {
    public final long delay;
    public final TimeUnit unit;
    public final Scheduler3 scheduler;

    public ObservableDebounceTimed(ObservableSource source, long delay, TimeUnit timeUnit, Scheduler3 scheduler) {
        super(source);
        this.delay = delay;
        this.unit = timeUnit;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(Observer2 observer2) {
        // Timers deliver on the worker while terminal signals come from upstream, so downstream is
        // reached through SerializedObserver.
        this.source.subscribe(new DebounceTimedObserver(new SerializedObserver(observer2), this.delay, this.unit, this.scheduler.createWorker()));
    }

    public static final class DebounceTimedObserver
    implements Observer2,
    Disposable2 {
        public final Observer2 downstream;
        public final long timeout;
        public final TimeUnit timeUnit;
        public final Scheduler3.Worker2 worker;
        public Disposable2 upstream;
        public Disposable2 timer;
        /**
         * Written in onNext and read in emit from a worker task, hence volatile.
         */
        public volatile long index;
        public boolean done;

        public DebounceTimedObserver(Observer2 observer2, long timeout, TimeUnit timeUnit, Scheduler3.Worker2 worker) {
            this.downstream = observer2;
            this.timeout = timeout;
            this.timeUnit = timeUnit;
            this.worker = worker;
        }

        @Override
        public void onSubscribe(Disposable2 disposable2) {
            if (DisposableHelper.validate(this.upstream, disposable2)) {
                this.upstream = disposable2;
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(Object object) {
            if (this.done) {
                return;
            }
            // e.g. with a 100 ms delay, A arrives and gets index 1, then B arrives 10 ms later
            // with index 2; A's timer is cancelled, and if it had already started, emit sees 1
            // against 2 and drops A.
            long nextIndex = this.index + 1L;
            this.index = nextIndex;
            Disposable2 disposable2 = this.timer;
            if (disposable2 != null) {
                disposable2.dispose();
            }
            DebounceEmitter emitter = new DebounceEmitter(object, nextIndex, this);
            this.timer = emitter;
            // The scheduled task's disposable is kept in the emitter, so disposing the emitter
            // cancels the task.
            emitter.setResource(this.worker.schedule(emitter, this.timeout, this.timeUnit));
        }

        @Override
        public void onError(Throwable throwable) {
            if (this.done) {
                // After termination an error cannot reach downstream and goes to
                // RxJavaPlugins.onError instead.
                RxJavaPlugins.onError(throwable);
                return;
            }
            Disposable2 disposable2 = this.timer;
            if (disposable2 != null) {
                disposable2.dispose();
            }
            this.done = true;
            this.downstream.onError(throwable);
            this.worker.dispose();
        }

        @Override
        public void onComplete() {
            if (this.done) return;
            this.done = true;
            Disposable2 disposable2 = this.timer;
            if (disposable2 != null) {
                // Disposing cancels the scheduled run, and the direct run below still works
                // because it checks only the fired flag; if the timer had already fired, nothing
                // is sent twice.
                disposable2.dispose();
            }
            // the pending value is still emitted before completing
            if ((disposable2 = (DebounceEmitter)disposable2) != null) {
                ((DebounceEmitter)disposable2).run();
            }
            this.downstream.onComplete();
            this.worker.dispose();
        }

        @Override
        public void dispose() {
            // isDisposed reflects only the worker, which this method disposes along with upstream.
            this.upstream.dispose();
            this.worker.dispose();
        }

        @Override
        public boolean isDisposed() {
            return this.worker.isDisposed();
        }

        public void emit(long emitIndex, Object object, DebounceEmitter debounceEmitter) {
            // only the latest value is delivered
            if (emitIndex == this.index) {
                this.downstream.onNext(object);
                // After delivery the emitter disposes itself, releasing its scheduled task.
                debounceEmitter.dispose();
                return;
            }
        }
    }

    /**
     * One pending item: holds the value and its index, and as an AtomicReference keeps the
     * disposable of its scheduled run.
     */
    public static final class DebounceEmitter
    extends AtomicReference
    implements Runnable,
    Disposable2 {
        public final Object value;
        public final long idx;
        public final DebounceTimedObserver parent;
        /**
         * fired makes run deliver at most once, whether the timer or onComplete calls it first.
         */
        public final AtomicBoolean fired;

        public DebounceEmitter(Object object, long idx, DebounceTimedObserver debounceTimedObserver) {
            this.fired = new AtomicBoolean();
            this.value = object;
            this.idx = idx;
            this.parent = debounceTimedObserver;
        }

        @Override
        public void run() {
            if (this.fired.compareAndSet(false, true)) {
                this.parent.emit(this.idx, this.value, this);
                return;
            }
        }

        public void setResource(Disposable2 disposable2) {
            DisposableHelper.replace(this, disposable2);
        }

        @Override
        public boolean isDisposed() {
            return this.get() == DisposableHelper.DISPOSED;
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }
    }
}
