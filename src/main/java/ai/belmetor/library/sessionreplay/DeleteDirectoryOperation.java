/*
 * Given a base folder, builds a SessionReplayFilesDirectory for the stored directory name under it
 * and calls deleteFilesDirectory on it. The generic invoke always returns Unit.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.internal.filestore.FileOperation;

import java.io.File;
import kotlin.Unit;


public final class DeleteDirectoryOperation implements FileOperation {
    private final String directoryName;

    @Override
    public Object invoke(Object o) {
        invoke((File) o);
        return Unit.INSTANCE;
    }

    public DeleteDirectoryOperation(String directoryName) {
        directoryName.getClass();
        this.directoryName = directoryName;
    }

    public void invoke(File file) {
        file.getClass();

        new SessionReplayFilesDirectory(directoryName, file).deleteFilesDirectory();
    }
}
