package ai.belmetor.library;

import java.io.File;

import kotlin.io.FilesKt;

/**
 * A folder on disk owned by one feature.
 */
public interface FilesCacheDirectory {
    File getFilesDirectory();

    void deleteFilesDirectory();

    final class DefaultImpls {
        private DefaultImpls() {
        }

        /**
         * Deletes the folder with everything in it; a missing folder is left alone.
         */
        public static void deleteFilesDirectory(FilesCacheDirectory directory) {
            final File folder = directory.getFilesDirectory();
            if (folder != null && folder.exists()) {
                FilesKt.deleteRecursively(folder);
            }
        }
    }
}
