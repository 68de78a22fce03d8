/*
 * Stateless do-nothing disposable that also acts as a fused queue that is always empty. Its static
 * helpers hand INSTANCE to the observer's onSubscribe and then immediately signal completion or
 * the given error. The two constants differ only in isDisposed.
 */
package unnamed;

public enum NoOpDisposable implements FusedDisposable {
    INSTANCE,
    NEVER;

    public static void complete(Observer2 observer) {
        observer.onSubscribe(INSTANCE);
        observer.onComplete();
    }

    public static void error(Throwable e, Observer2 observer) {
        observer.onSubscribe(INSTANCE);
        observer.onError(e);
    }

    public static void error(Throwable e, SingleResultObserver observer) {
        observer.onSubscribe(INSTANCE);
        observer.onError(e);
    }

    @Override
    public int fusionMode(int mode) {
        // keeps only the async bit of the requested mode
        return mode & 2;
    }

    @Override
    public boolean offer(Object value) {
        // The queue never accepts values, so any offer fails.
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public Object poll() {
        // poll always yields null, which matches isEmpty always returning true.
        return null;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void clear() {
        // nothing to do
    }

    @Override
    public void dispose() {
        // nothing to do
    }

    @Override
    public boolean isDisposed() {
        // Only INSTANCE reports disposed; NEVER always reports false.
        return this == INSTANCE;
    }
}
