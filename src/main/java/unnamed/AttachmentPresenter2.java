/*
 * Declares the presenter operations for a report-attachment screen. It builds, adds, selects,
 * filters and removes attachments, and reacts to attach, remove, screenshot and activity-result
 * events. It also submits the report and exposes the screen state as a ChatsCacheEntry.
 */
package unnamed;

import ai.belmetor.library.core.ui.BaseContract;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

public interface AttachmentPresenter2 extends BaseContract.Presenter {
    void clearAttachments();

    ReportAttachment createAttachment(String title, String message);

    void onAttachClicked();

    void onRemoveClicked();

    void submitReport();

    AttachmentInfo buildAttachment(Uri uri, String key);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    ReportAttachment addAttachment(String key, AttachmentInfo attachmentInfo);

    void removeAttachment(ReportAttachment reportAttachment);

    void selectAttachment(AttachmentInfo attachmentInfo);

    void removeAttachmentByName(String name);

    void onCaptureScreenshot();

    void onAttachmentResult(Intent intent);

    List filterAttachments(List list);

    ChatsCacheEntry getScreenState();
}
