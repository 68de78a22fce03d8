package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Wraps another Disposable and allows atomically replacing it or disposing it.
 */
public final class DisposableRef extends AtomicReference implements bk1 {

    public DisposableRef() {
    }

    /**
     * lazySet is enough here because the reference is not yet shared during construction.
     */
    public DisposableRef(bk1 value) {
        lazySet(value);
    }

    @Override
    public void dispose() {
        kfa.c(this);
    }

    /**
     * The disposed state is judged from whichever value is held at the moment of the call.
     */
    @Override
    public boolean isDisposed() {
        return kfa.a((bk1) get());
    }

    public boolean replace(bk1 value) {
        return kfa.d(this, value);
    }

}
