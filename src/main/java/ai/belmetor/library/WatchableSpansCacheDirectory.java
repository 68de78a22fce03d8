package ai.belmetor.library;

import java.io.File;
import java.util.List;

/** A cache folder with one sub-folder a span, cleansed only once every watcher consents. */
public interface WatchableSpansCacheDirectory {
    void addWatcher(int watcherHashCode);

    void removeWatcher(int watcherHashCode);

    void consentOnCleansing(int watcherHashCode);

    Boolean queryWatcherConsent(int watcherHashCode);

    List<File> getOldSpansDirectories();

    void setCurrentSpanId(String spanId);

    File getCurrentSpanDirectory();

    File getFilesDirectory();
}
