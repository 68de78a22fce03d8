package ai.belmetor.library.internal.dataretention.files;

import java.io.File;

/**
 * A stored file that a retention policy may dispose.
 */
public abstract class FileEntry {
    private final File file;

    protected FileEntry(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public long getLastModified() {
        return file.lastModified();
    }
}
