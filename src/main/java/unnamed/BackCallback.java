package unnamed;

import androidx.activity.OnBackPressedCallback;

/** A back-press callback for the OnBackPressedDispatcher whose work is in handleBack. */
public abstract class BackCallback extends OnBackPressedCallback {
    public BackCallback(boolean enabled) {
        super(enabled);
    }

    public void handleBack() {
    }

    @Override
    public void handleOnBackPressed() {
        handleBack();
    }
}
