package unnamed;

import androidx.fragment.app.Fragment;

import java.util.function.Consumer;

/**
 * A success callback bound to a fragment: results arriving after the fragment is detached or has
 * no context are dropped.
 */
public final class AsyncResultHandler<T> implements Callbacks.SuccessCallback<T> {
    public final Fragment fragment;
    public final Consumer<T> callback;

    public AsyncResultHandler(Fragment fragment, Consumer<T> callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onSuccess(T result) {
        if (!fragment.isAdded() || fragment.getContext() == null) {
            return;
        }
        callback.accept(result);
    }
}
