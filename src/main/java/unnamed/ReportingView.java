/*
 * Contract a reporting screen implements for progress, messages and the submit button.
 */
package unnamed;

import ai.belmetor.library.core.ui.BaseContract;

public interface ReportingView extends BaseContract.View {

    void showProgress(int isHide);

    void showMessage(int toastResId);

    void setSubmitEnabled(boolean isEnabled);
}
