package ai.belmetor.library.internal.storage;

import android.content.Context;

import java.io.File;

/**
 * The SDK's attachment folder: on external app storage when there is some, else internal.
 */
public final class AttachmentManager {
    private static final String DIRECTORY = "belmetor";

    private AttachmentManager() {
    }

    public static File getAttachmentDirectory(Context context, boolean internalOnly) {
        File base = internalOnly ? null : context.getExternalFilesDir(null);
        File directory = new File(base != null ? base : context.getFilesDir(), DIRECTORY);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    public static File getAttachmentInternalDirectory(Context context) {
        return getAttachmentDirectory(context, true);
    }
}
