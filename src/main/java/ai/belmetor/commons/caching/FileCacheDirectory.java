/*
 * Declares a cache directory that can report and delete its own folder, with a helper that
 * recursively deletes that folder only when it is non-null and exists on disk.
 */
package ai.belmetor.commons.caching;

import java.io.File;

import kotlin.io.FilesKt;

public interface FileCacheDirectory {

    File getFileDirectory();

    void deleteFileDir();

    abstract class FileCacheDirectoryUtil {
        public static void purgeFileDirectory(FileCacheDirectory fileCacheDirectory) {
            File existingDirectory;
            File fileDirectory = fileCacheDirectory.getFileDirectory();
            if (fileDirectory != null) {
                // A null or missing directory both end up as null, so purging either is a no-op,
                // not an error.
                existingDirectory = fileDirectory.exists() ? fileDirectory : null;
            } else {
                existingDirectory = null;
            }

            if (existingDirectory != null) {
                FilesKt.deleteRecursively(existingDirectory);
            }
        }
    }
}
