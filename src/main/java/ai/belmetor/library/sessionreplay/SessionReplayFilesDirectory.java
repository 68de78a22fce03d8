/*
 * Resolves one session's file layout under a root directory. A folder named by the session holds
 * two log text files, a screenshots directory and a zip archive. Every getter builds a new path
 * object on each call and touches nothing on disk.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.FilesCacheDirectory;
import ai.belmetor.library.internal.filestore.Directory;

import java.io.File;

public final class SessionReplayFilesDirectory implements FilesCacheDirectory {
    private final String directoryName;
    private final File rootDirectory;

    public SessionReplayFilesDirectory(String directoryName, File rootDirectory) {
        this.directoryName = directoryName;
        this.rootDirectory = rootDirectory;
    }

    @Override
    public void deleteFilesDirectory() {
        FilesCacheDirectory.DefaultImpls.deleteFilesDirectory(this);
    }

    public final File getCrossPlatformLogsFile() {
        return new File(getFilesDirectory(), "logs-cp.txt");
    }

    public final String getDirectoryName() {
        return this.directoryName;
    }

    @Override
    public File getFilesDirectory() {
        return new File(this.rootDirectory, this.directoryName);
    }

    public final File getLogsFile() {
        return new File(getFilesDirectory(), "logs.txt");
    }

    public final Directory getScreenshotsDirectory() {
        return new Directory(getFilesDirectory(), "screenshots");
    }

    /**
     * The archive sits beside the screenshots directory, not inside it, so deleting that directory
     * leaves the archive intact.
     */
    public final File getScreenshotsZipFile() {
        return new File(getFilesDirectory(), "screenshots-cp.zip");
    }
}
