package ai.belmetor.library.internal.dataretention.files;

import ai.belmetor.library.internal.dataretention.core.Disposable;
import ai.belmetor.library.util.FileUtils;

/**
 * A disposable that removes a file from the file system.
 */
public class FileEntryDisposable implements Disposable {
    /**
     * Holds the entry whose file this disposable deletes.
     */
    private final FileEntry entry;

    /**
     * Create a new file entry disposable.
     *
     * @param entry the file entry to dispose
     */
    public FileEntryDisposable(FileEntry entry) {
        this.entry = entry;
    }

    @Override
    public void dispose() {
        // Deletion goes through FileUtils.deleteDirectory on the entry's file, and each call
        // repeats it.
        FileUtils.deleteDirectory(entry.getFile());
    }
}
