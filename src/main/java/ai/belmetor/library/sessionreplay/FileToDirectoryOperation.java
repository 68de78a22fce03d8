/*
 * Builds a SessionReplayFilesDirectory for the stored name under the given base folder. It returns
 * it only when its files directory already exists on disk, and null otherwise; nothing is created.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.internal.filestore.FileOperation;

import java.io.File;

public final class FileToDirectoryOperation implements FileOperation {
    private final String directoryName;

    @Override
    public Object invoke(Object o) {
        // Through this generic entry a missing directory also comes back as null.
        return invoke((File) o);
    }

    public FileToDirectoryOperation(String directoryName) {
        directoryName.getClass();
        this.directoryName = directoryName;
    }

    public SessionReplayFilesDirectory invoke(File file) {
        file.getClass();
        SessionReplayFilesDirectory sessionReplayFilesDirectory = new SessionReplayFilesDirectory(directoryName, file);
        File filesDirectory = sessionReplayFilesDirectory.getFilesDirectory();
        if (filesDirectory.exists()) {
            return sessionReplayFilesDirectory;
        }
        return null;
    }
}
