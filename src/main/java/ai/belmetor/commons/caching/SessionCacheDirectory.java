/*
 * Extends the file cache directory with current and old session folders and watchers keyed by
 * integer id; purging delegates to the base recursive delete of the whole file directory.
 */
package ai.belmetor.commons.caching;

import java.io.File;
import java.util.List;

public interface SessionCacheDirectory extends ai.belmetor.commons.caching.FileCacheDirectory {

    File getCurrentSessionDirectory();

    List<File> getOldSessionsDirectories();

    void setCurrentSessionId(String sessionId);

    void consentOnCleansing(int watcherId);

    void addWatcher(int watcherId);

    void removeWatcher(int watcherId);

    Boolean queryWatcherConsent(int watcherId);

    public abstract class SessionCacheDirectoryUtil {
        public static void purgeFileDirectory(SessionCacheDirectory directory) {
            // Deletes everything under getFileDirectory in one call and never checks watcher
            // consent first.
            ai.belmetor.commons.caching.FileCacheDirectory.FileCacheDirectoryUtil.purgeFileDirectory(directory);
        }
    }
}
