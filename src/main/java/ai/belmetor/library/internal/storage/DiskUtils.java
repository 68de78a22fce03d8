package ai.belmetor.library.internal.storage;

import ai.belmetor.library.internal.storage.operation.DiskOperation;

import android.content.Context;

import java.io.File;

/**
 * The SDK's folders in the app's internal storage, and file operations run for a context.
 */
public final class DiskUtils {
    private final Context context;

    private DiskUtils(Context context) {
        this.context = context;
    }

    public static DiskUtils with(Context context) {
        return new DiskUtils(context);
    }

    public <T> WriteOperation<T> writeOperation(DiskOperation<T, Context> operation) {
        return new WriteOperation<>(operation, context);
    }

    /**
     * The SDK's own folder in the app's internal storage, created when missing.
     */
    public static File getInstabugInternalDirectory(Context context) {
        return AttachmentManager.getAttachmentInternalDirectory(context);
    }

    /**
     * The folder with that name inside the SDK's internal folder; created when asked, null when it is missing.
     */
    public static File getInstabugLogDirectory(String name, Context context, boolean create) {
        File directory = new File(AttachmentManager.getAttachmentInternalDirectory(context), name);
        if (create && !directory.exists()) {
            directory.mkdirs();
        }
        return directory.exists() ? directory : null;
    }

    public static final class WriteOperation<T> {
        private final DiskOperation<T, Context> operation;
        private final Context context;

        WriteOperation(DiskOperation<T, Context> operation, Context context) {
            this.operation = operation;
            this.context = context;
        }

        public T execute() {
            return operation.execute(context);
        }
    }
}
