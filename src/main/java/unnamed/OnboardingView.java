package unnamed;

import ai.belmetor.library.core.ui.BaseContract;

import java.util.List;

/**
 * The welcome message screen as its presenter drives it.
 */
public interface OnboardingView extends BaseContract.View {
    void showPages(List pages);

    String getLocalizedString(int resId);

    void dismiss();

    void hideKeyboard();

    // The welcome screen shows neither a progress bar nor a dialog of its own.
    default void hideProgress() {
    }

    default void hideDialog() {
    }
}
