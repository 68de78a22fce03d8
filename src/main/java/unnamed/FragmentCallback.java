/*
 * Forwards a result, delivered either through accept or through onError, to the wrapped consumer
 * only while the fragment is added and has a context; otherwise the result is dropped.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import java.util.function.Consumer;

public final class FragmentCallback<T> implements Callbacks.ErrorCallback<T>, Consumer<T> {
    public final Fragment fragment;
    public final Consumer<T> callback;

    public FragmentCallback(Fragment fragment, Consumer<T> callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onError(T result) {
        accept(result);
    }

    @Override
    public void accept(T result) {
        // A result that arrives after the fragment is detached is discarded, not queued for later.
        if (!this.fragment.isAdded() || this.fragment.getContext() == null) {
            return;
        }
        this.callback.accept(result);
    }
}
