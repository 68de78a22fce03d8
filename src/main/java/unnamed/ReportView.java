/*
 * A presenter drives the report form through these calls: loading, error, empty and success
 * states, enabling the send action, and reading the entered message and email.
 */
package unnamed;

import ai.belmetor.library.core.ui.BaseContract;

/**
 * Primary communication contract between Report Views and their presenters.
 */
public interface ReportView extends BaseContract.View {
    void dismiss();

    void setSendEnabled(boolean enabled);

    void showError(String errorMessage);

    void showLoading();

    void hideLoading();

    void showEmptyState();

    void clearInput();

    void showSuccess();

    void showTitle(String title);

    String getMessage();

    String getEmail();
}
