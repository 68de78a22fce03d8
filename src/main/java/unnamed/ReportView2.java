/*
 * View contract for showing content: six methods each take a TextStyle2 for one kind of output,
 * and two take a title, a message and positive and negative texts.
 */
package unnamed;

import ai.belmetor.library.core.ui.BaseContract;

public interface ReportView2 extends BaseContract.View {
    void showDetail(TextStyle2 textStyle);

    void showDialog(String title, String message, String positiveText, String negativeText);

    void showEntry(TextStyle2 textStyle);

    void showError(TextStyle2 textStyle);

    void showMessage(String title, String message, String positiveText, String negativeText);

    void showNotice(TextStyle2 textStyle);

    void showSummary(TextStyle2 textStyle);

    void showWarning(TextStyle2 textStyle);
}
