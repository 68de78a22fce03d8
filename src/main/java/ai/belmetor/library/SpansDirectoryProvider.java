package ai.belmetor.library;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * A files directory split into one sub-folder a span (for example one a session); the current
 * span's folder is the one being written.
 */
public interface SpansDirectoryProvider extends FilesCacheDirectory {
    FilesCacheDirectory getCurrentSpanDirectory() throws InterruptedException, ExecutionException;

    /**
     * Folders of every span other than the current one.
     */
    List<File> getOldSpansDirectories() throws InterruptedException, ExecutionException;

    void setCurrentSpanId(String spanId);

    final class DefaultImpls {
        private DefaultImpls() {
        }

        public static void deleteFilesDirectory(SpansDirectoryProvider provider) {
            FilesCacheDirectory.DefaultImpls.deleteFilesDirectory(provider);
        }
    }
}
