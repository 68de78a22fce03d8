/*
 * Subscribes the source a with an inner a that records the single value or error, then hands
 * itself to the scheduler b. Its run method delivers to the downstream observer, checking the
 * error first. The inner object is also the disposable passed downstream in onSubscribe.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class nqa extends o3b {
    public final y4b a;
    public final y37 b;

    public nqa(y4b source, y37 scheduler) {
        a = source;
        b = scheduler;
    }

    @Override
    public void i(j4b observer) {
        // Each subscription creates its own inner object, so the value and error fields are never
        // shared between observers.
        a.a(new a(observer, b));
    }

    /**
     * Stores the source's result or error and delivers it downstream from a task
     * scheduled on {@code b}.
     */
    public static final class a extends AtomicReference<bk1> implements j4b, bk1, Runnable {
        /**
         * The value from onSuccess, read by run when no error was stored.
         */
        public Object c;
        public Throwable d;
        public final j4b a;
        public final y37 b;

        public a(j4b downstream, y37 scheduler) {
            a = downstream;
            b = scheduler;
        }

        @Override
        public void dispose() {
            kfa.c(this);
        }

        @Override
        public boolean isDisposed() {
            return kfa.a(get());
        }

        @Override
        public void onError(Throwable error) {
            // The error is stored before the scheduler call so that run already sees it.
            d = error;
            kfa.d(this, b.b(this));
        }

        @Override
        public void onSubscribe(bk1 disposable) {
            // The downstream receives this object, not the source's disposable, only when kfa.g
            // returns true.
            if (kfa.g(this, disposable)) {
                a.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(Object value) {
            c = value;
            kfa.d(this, b.b(this));
        }

        @Override
        public void run() {
            Throwable error = d;
            j4b downstream = a;
            // A stored error takes priority, and the value is then not delivered.
            if (error != null) {
                downstream.onError(error);
                return;
            }
            downstream.onSuccess(c);
        }
    }
}
