/*
 * Declares, without behavior of its own, the calls a BaseContract.Presenter must offer for a
 * report with title, description and attachments, including state saving through a Bundle and
 * sending.
 */
package unnamed;

import ai.belmetor.library.core.ui.BaseContract;
import ai.belmetor.library.model.Attachment;

import android.content.Intent;
import android.os.Bundle;

public interface AttachmentPresenter extends BaseContract.Presenter {
    void clearAttachments();

    void restoreState(Bundle bundle);

    void setDescription(String text);

    void setAttachmentText(String first, String second);

    void saveState(Bundle bundle);

    void setTitleText(String text);

    void removeAttachment();

    /**
     * Takes the three values Android passes to an Activity's onActivityResult: request code,
     * result code and the returned Intent, which may be null.
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data);

    boolean hasPermission();

    String getTitle();

    void openAttachments();

    String getDescription();

    boolean isAttachmentsEmpty();

    void sendReport();

    void addAttachment(Attachment attachment);

    void showLoading();

    void hideLoading();

    void onStart();

    boolean isEnabled();

    void dismiss();

    boolean isImageAttachment(Attachment attachment);

    boolean isRecording();
}
