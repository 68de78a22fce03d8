package unnamed;

import androidx.fragment.app.Fragment;

import java.util.function.Consumer;

public final class FragmentCallback implements Callbacks.ErrorCallback {
    public final Fragment fragment;
    public final Consumer callback;

    public FragmentCallback(Fragment fragment, Consumer callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onError(Object result) {
        // Results arriving after the fragment is detached or has no context are dropped, so the
        // callback never runs against it.
        if (!this.fragment.isAdded() || this.fragment.getContext() == null) {
            return;
        }
        this.callback.accept(result);
    }
}
