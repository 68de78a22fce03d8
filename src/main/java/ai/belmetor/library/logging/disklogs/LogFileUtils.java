/*
 * Static helpers for log files named by their creation time in milliseconds plus ".txt": creating
 * them, finding the newest, deleting the oldest, and checking file and directory sizes against
 * configured limits. A file's day is read from its name, while oldest and newest are decided by
 * last-modified time.
 */
package ai.belmetor.library.logging.disklogs;

import kotlin.collections.CollectionsKt;
import ai.belmetor.library.internal.resolver.LoggingSettingsResolver;
import ai.belmetor.library.model.LoggingSettingsModel;
import ai.belmetor.library.util.FileUtils;
import ai.belmetor.library.util.TimeUtils;

import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import kotlin.text.StringsKt;

public final class LogFileUtils {

    public static final LogFileUtils INSTANCE = new LogFileUtils();

    private LogFileUtils() {
    }

    @Nullable
    public static File createLogFile(@Nullable File logDir) {
        if (logDir != null) {
            // For example, a current millis value of 42 gives the file "42.txt" in the directory.
            File newLogFile =
                    new File(logDir.getAbsolutePath() + "/" + TimeUtils.currentTimeMillis() + ".txt");

            try {
                // An existing file with the same name is reused; a failed creation returns null.
                if (!newLogFile.exists() && !newLogFile.createNewFile()) {
                    return null;
                }
                return newLogFile;
            } catch (Throwable e) {
                // Rethrows a checked IOException unchecked, which is how it reaches the generic
                // catch in prepareLogDirectory.
                throw sneakyThrow(e);
            }
        }

        return null;
    }

    public static void deleteOldestFile(@Nullable File logDir) {
        File[] files = logDir != null ? logDir.listFiles() : null;

        if (files != null && files.length != 0) {
            List<File> filesList = CollectionsKt.mutableListOf(Arrays.copyOf(files, files.length));

            // Ascending order puts the least recently modified file first, and only that one file
            // is deleted, even if the directory stays over its limit.
            FileUtils.sortByLastModifiedAsc(filesList);

            filesList.get(0).delete();
        }
    }

    public static boolean isLogSizeExceeded(@Nullable File logFile) {
        if (logFile != null) {
            LoggingSettingsModel loggingSettingsModel = LoggingSettingsResolver.getInstance().getSettings();
            // Falls back to 20000 when no settings are loaded; a size equal to the limit counts as
            // exceeded.
            long thresholdSize = loggingSettingsModel != null ? loggingSettingsModel.getMaxDirectorySize() : 20000L;
            if (FileUtils.getSize(logFile) >= thresholdSize) {
                return true;
            }
        }

        return false;
    }

    public static boolean isLogSizeOverThreshold(File logFile) {
        File it = logFile;

        LoggingSettingsModel loggingSettingsModel = LoggingSettingsResolver.getInstance().getSettings();
        // Per-file limit, 5000 without settings; a size of exactly 5000 counts as over it.
        long thresholdSize = loggingSettingsModel != null ? loggingSettingsModel.getMaxFileSize() : 5000L;
        return FileUtils.getSize(it) >= thresholdSize;
    }

    public static boolean isLogFromToday(@Nullable File logFile) {
        if (logFile != null) {
            // A name that cannot be parsed gives -1, so that file does not count as from today.
            return DateUtils.isToday(parseLogTimestamp(logFile));
        }
        return false;
    }

    public static long parseLogTimestamp(File logFile) {
        if (logFile == null) {
            return -1;
        }
        try {

            String logFileName = logFile.getName();
            String oldLogExtension = ".txt";
            // "42.txt" becomes "42"; a name with any other text fails to parse, and the catch
            // below returns -1.
            if (StringsKt.endsWith(logFileName, oldLogExtension, false)) {
                logFileName = StringsKt.replace(logFileName, oldLogExtension, "", false);
            }

            return Long.parseLong(logFileName);

        } catch (Exception ex) {
            return -1;
        }
    }

    public static File getLatestLogFile(@Nullable File logDir) {
        if (logDir != null) {
            File[] files = logDir.listFiles();
            if (files != null && files.length != 0) {
                List<File> filesList = CollectionsKt.mutableListOf(Arrays.copyOf(files, files.length));
                FileUtils.sortByLastModifiedAsc(filesList);
                // The most recently modified file is reused only if its name is from today;
                // otherwise a new file is created.
                if (isLogFromToday(filesList.get(CollectionsKt.getLastIndex(filesList)))) {
                    return filesList.get(CollectionsKt.getLastIndex(filesList));
                }
            }
            return createLogFile(logDir);

        }

        return null;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
