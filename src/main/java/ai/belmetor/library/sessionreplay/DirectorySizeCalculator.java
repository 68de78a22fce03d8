/*
 * Adds up the on-disk bytes of a list of SessionReplayFilesDirectory objects. Each directory
 * contributes a primary size, taken from the logs file or else the cross-platform logs file. It
 * also contributes a secondary size, taken from the screenshots folder or else the screenshots
 * zip. For each pair only one of the two counts, and a missing pair counts as 0.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.internal.filestore.FileOperation;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public final class DirectorySizeCalculator implements FileOperation {
    @Override
    public Object invoke(Object o) {
        return invoke((List) o);
    }

    private final Long getSpanFileSize(SessionReplayFilesDirectory sessionReplayFilesDirectory) {

        File crossPlatformLogsFile = sessionReplayFilesDirectory.getCrossPlatformLogsFile();
        if (!crossPlatformLogsFile.exists()) {
            crossPlatformLogsFile = null;
        }
        return crossPlatformLogsFile != null ? crossPlatformLogsFile.length() : null;
    }

    private final long getSpanTotalSize(SessionReplayFilesDirectory sessionReplayFilesDirectory) {
        // Example: no logs file, a 1200-byte cross-platform file and a screenshots folder holding
        // files of 300 and 500 bytes give 1200 + 800 = 2000.
        return getPrimarySize(sessionReplayFilesDirectory) + getSecondarySize(sessionReplayFilesDirectory);
    }

    private final long getPrimarySize(SessionReplayFilesDirectory sessionReplayFilesDirectory) {
        Long spanDataFileSize = getSpanDataFileSize(sessionReplayFilesDirectory);
        // A logs file of length 0 still counts as present, so the cross-platform file is skipped
        // even then.
        if (spanDataFileSize != null) {
            return spanDataFileSize;
        }

        Long spanFileSize = getSpanFileSize(sessionReplayFilesDirectory);
        return spanFileSize != null ? spanFileSize : 0L;
    }

    private final Long getSpanDirectorySize(SessionReplayFilesDirectory sessionReplayFilesDirectory) {
        File screenshotsDirectory = sessionReplayFilesDirectory.getScreenshotsDirectory();
        if (!screenshotsDirectory.exists()) {
            screenshotsDirectory = null;
        }
        if (screenshotsDirectory != null) {
            File[] listFiles = screenshotsDirectory.listFiles();
            // listFiles returns null when the path is not a listable folder, and the size then
            // falls back to the zip. An existing empty folder sums to 0, and the zip is then not
            // counted.
            if (listFiles != null) {
                Long lSum = 0L;
                // Only direct children are summed; nothing recurses into subfolders.
                for (File file : listFiles) {
                    lSum += file.length();
                }
                return lSum;
            }
        }
        return null;
    }

    private final long getSecondarySize(SessionReplayFilesDirectory sessionReplayFilesDirectory) {
        Long spanDirectorySize = getSpanDirectorySize(sessionReplayFilesDirectory);

        if (spanDirectorySize != null) {
            return spanDirectorySize;
        }

        Long spanOtherDirSize = getSpanOtherDirSize(sessionReplayFilesDirectory);
        return spanOtherDirSize != null ? spanOtherDirSize : 0L;
    }

    private final Long getSpanOtherDirSize(SessionReplayFilesDirectory sessionReplayFilesDirectory) {
        File screenshotsZipFile = sessionReplayFilesDirectory.getScreenshotsZipFile();
        if (!screenshotsZipFile.exists()) {
            screenshotsZipFile = null;
        }

        return screenshotsZipFile != null ? screenshotsZipFile.length() : null;
    }

    private final Long getSpanDataFileSize(SessionReplayFilesDirectory sessionReplayFilesDirectory) {
        File logsFile = sessionReplayFilesDirectory.getLogsFile();
        if (!logsFile.exists()) {
            logsFile = null;
        }
        if (logsFile != null) {
            return logsFile.length();
        }

        return null;
    }

    public Long invoke(List list) {
        list.getClass();
        Iterator it = list.iterator();

        // An empty list yields 0.
        long lSum = 0L;
        while (it.hasNext()) {
            SessionReplayFilesDirectory sessionReplayFilesDirectory = (SessionReplayFilesDirectory) it.next();
            lSum += getSpanTotalSize(sessionReplayFilesDirectory);
        }

        return lSum;
    }
}
