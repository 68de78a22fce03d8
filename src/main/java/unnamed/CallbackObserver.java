/*
 * Forwards each stream signal to one of four callbacks and acts as its own disposable. The
 * AtomicReference it extends holds the upstream disposable set in onSubscribe. Completion, error
 * or dispose replaces it with the DISPOSED marker, after which onNext and onComplete do nothing.
 * Throwables from callbacks are rethrown if fatal, and otherwise go to onError or to the
 * RxJavaPlugins global handler.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class CallbackObserver extends AtomicReference implements Observer2, Disposable2 {

    public final Consumer2 onNextAction;
    public final Consumer2 onErrorAction;
    public final Action2 onCompleteAction;
    public final Consumer2 onSubscribeAction;

    public CallbackObserver(Consumer2 onNext, Consumer2 onError,
                            Action2 onComplete, Consumer2 onSubscribe) {
        this.onNextAction = onNext;
        this.onErrorAction = onError;
        this.onCompleteAction = onComplete;
        this.onSubscribeAction = onSubscribe;
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return get() == DisposableHelper.DISPOSED;
    }

    @Override
    public void onComplete() {
        if (!isDisposed()) {
            // Marked disposed before the callback runs, so later signals are ignored and
            // isDisposed is already true inside onCompleteAction.
            lazySet(DisposableHelper.DISPOSED);
            try {
                onCompleteAction.run();
            } catch (Throwable ex) {
                FatalErrors.throwIfFatal(ex);
                RxJavaPlugins.onError(ex);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        if (!isDisposed()) {
            lazySet(DisposableHelper.DISPOSED);
            try {
                onErrorAction.accept(e);
            } catch (Throwable ex) {
                FatalErrors.throwIfFatal(ex);
                // When the error callback itself fails, the original error and the new one are
                // reported together.
                RxJavaPlugins.onError(new CombinedException(e, ex));
            }
        } else {
            // An error that arrives after disposal goes to the global handler instead of being
            // dropped.
            RxJavaPlugins.onError(e);
        }
    }

    @Override
    public void onNext(Object t) {
        if (!isDisposed()) {
            try {
                onNextAction.accept(t);
            } catch (Throwable ex) {
                FatalErrors.throwIfFatal(ex);
                // Disposes the upstream held in this reference so no more items arrive, then
                // onError marks this observer disposed and runs the error callback.
                Disposable2 d = (Disposable2)get();
                d.dispose();
                onError(ex);
            }
        }
    }

    @Override
    public void onSubscribe(Disposable2 disposable) {
        // The subscribe callback runs only when setOnce accepts the disposable.
        if (DisposableHelper.setOnce(this, disposable)) {
            try {
                // Passes this observer itself, so the callback can dispose the subscription early.
                onSubscribeAction.accept(this);
            } catch (Throwable e) {
                FatalErrors.throwIfFatal(e);
                disposable.dispose();
                onError(e);
            }
        }
    }
}
