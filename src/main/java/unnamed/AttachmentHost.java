/*
 * Declares a host that holds a list of attachments and adds, reads and replaces them. A static
 * helper on the host fills in the omitted "selected" argument for addAttachment.
 */
package unnamed;

import ai.belmetor.library.model.Attachment;

import android.net.Uri;

import java.util.List;

public interface AttachmentHost {
    void addAttachment(Uri uri, Attachment.Type type, boolean isSelected);

    List getAttachments();

    void setAttachments(List attachments);

    abstract class AttachmentHostDefaults {
        /**
         * If bit 0x4 of mask is set, the selected argument counts as omitted and becomes false. A
         * non-null superMarker marks a super call, which is reported as unsupported instead of
         * being dispatched.
         */
        public static void addAttachment(AttachmentHost host, Uri uri, Attachment.Type type, boolean selected, int mask, Object superMarker) {
            if (superMarker == null) {
                if ((mask & 0x4) != 0)
                    selected = false;
                host.addAttachment(uri, type, selected);
                return;
            }
            Diagnostics.fail("Super calls with default arguments not supported in this target, function: addAttachment");
        }
    }
}
