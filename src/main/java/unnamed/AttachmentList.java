/*
 * Keeps a host's attachments in one list. addAttachment builds an Attachment from a non-null Uri,
 * using the Uri's last path segment as the name and its path as the local path when present, plus
 * the given type and encrypted flag, then appends it. getAttachments returns that same list.
 */
package unnamed;

import ai.belmetor.library.model.Attachment;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class AttachmentList implements AttachmentHost {

    public List attachments = new ArrayList();

    @Override
    public void setAttachments(List attachments) {
        this.attachments = uj0.L0(attachments);
    }

    @Override
    public void addAttachment(Uri uri, Attachment.Type attachmentType, boolean identifyAttachment) {
        // A null Uri adds nothing.
        if (uri == null) {
            Logger2.i("Adding attachment with a null Uri, ignored.");
            return;
        }
        Attachment attachment = new Attachment();
        String attachmentName = uri.getLastPathSegment();
        if (attachmentName != null) {
            attachment.setName(attachmentName);
        }
        String localPath = uri.getPath();
        if (localPath != null) {
            attachment.setLocalPath(localPath);
        }
        attachment.setType(attachmentType);
        attachment.setEncrypted(identifyAttachment);
        attachments.add(attachment);
    }


    @Override
    public List getAttachments() {
        return attachments;
    }
}
