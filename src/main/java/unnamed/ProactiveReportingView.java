package unnamed;

import ai.belmetor.library.core.ui.BaseContract;

/**
 * The proactive reporting dialog as its presenter drives it.
 */
public interface ProactiveReportingView extends BaseContract.View {
    void navigateToSettings();

    void hideModal();

    void finishActivity();
}
