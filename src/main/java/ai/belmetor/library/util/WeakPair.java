package ai.belmetor.library.util;

import java.lang.ref.WeakReference;

/**
 * Two values held weakly, so the pair does not keep either of them alive.
 */
public final class WeakPair<F, S> {
    public final WeakReference<F> first;
    public final WeakReference<S> second;

    public WeakPair(F first, S second) {
        this.first = new WeakReference<>(first);
        this.second = new WeakReference<>(second);
    }
}
