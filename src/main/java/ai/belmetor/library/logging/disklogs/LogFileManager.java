/*
 * Tracks the log directory and the file being written, and moves to a new file when the day
 * changes or the file grows too large. getCurrentLogFile drives this: the first call prepares the
 * directory and picks a file, and later calls check the current file's name date and size.
 * trimLogs keeps the directory within its size limit by deleting the oldest file.
 * createLogRetentionPolicy builds a retention provider for the same logs directory.
 */
package ai.belmetor.library.logging.disklogs;

import ai.belmetor.library.internal.dataretention.core.DataRetentionPolicy;
import ai.belmetor.library.internal.dataretention.files.FileRetentionProvider;
import ai.belmetor.library.internal.dataretention.files.logs.LogRetentionFilter;
import ai.belmetor.library.internal.dataretention.files.logs.LogRetentionProvider;
import ai.belmetor.library.internal.resolver.LoggingSettingsResolver;
import ai.belmetor.library.internal.storage.DiskUtils;
import ai.belmetor.library.model.LoggingSettingsModel;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.memory.MemoryUtils;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.File;
import java.lang.ref.WeakReference;

public class LogFileManager {
    private static final Object lock = new Object();
    /**
     * Weak, so the manager does not keep the context alive; once it is collected,
     * prepareLogDirectory does nothing.
     */
    private WeakReference<Context> contextRef;

    File logDirectory;
    File currentLogFile;

    public LogFileManager(Context appContext) {
        this.contextRef = new WeakReference<>(appContext);
    }

    public static FileRetentionProvider createLogRetentionPolicy(Context context) {
        File logDir = DiskUtils.getInstabugLogDirectory("logs/", context, false);
        // Null when the directory cannot be resolved, so callers must handle a missing provider.
        if (logDir == null) {
            return null;
        }
        return new LogRetentionProvider.LogRetentionBuilder()
                .createProvider(
                        logDir.getAbsolutePath(),
                        DataRetentionPolicy.LOGS,
                        new LogRetentionFilter()
                );
    }

    @WorkerThread
    @Nullable
    public synchronized File getCurrentLogFile() {
        // An existing file is reused only when its name is from today and it is below the per-file
        // size limit.
        if (currentLogFile != null) {
            File logDir = getLogDirectory();

            if (LogFileUtils.isLogFromToday(currentLogFile)) {
                if (LogFileUtils.isLogSizeOverThreshold(currentLogFile)) {
                    // Same day but too large: a new file named by the current millis is created in
                    // the same directory.
                    currentLogFile = LogFileUtils.createLogFile(logDir);
                } else {
                    return currentLogFile;
                }
            } else {
                // If the directory is unavailable, the file from an earlier day is kept and
                // returned.
                if (logDir != null) {
                    // Trims the directory, then reuses the newest file if its name is from today,
                    // or else creates a new one.
                    currentLogFile = prepareLogFile(logDir);
                }
            }

        } else {
            // The first call prepares the directory and the file together; the result can still be
            // null under low memory or at level 0.
            prepareLogDirectory();
        }

        return currentLogFile;
    }

    /**
     * Creates the logs directory (if it doesn't exist) and prepares the current log file.
     */
    public void prepareLogDirectory() {
        try {
            if (this.contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    LoggingSettingsModel loggingSettingsModel = LoggingSettingsResolver.getInstance().getSettings();

                    // Returning early leaves currentLogFile null, and DiskLogWriterImpl then skips
                    // the write.
                    if (MemoryUtils.isLowMemory(context) || loggingSettingsModel == null ||
                            loggingSettingsModel.getLevel() == 0) {
                        // don't prepare logs directory
                        return;
                    }

                    logDirectory = DiskUtils.getInstabugLogDirectory("logs/", context, true);

                    // Construct a log file if only the logs directory exists
                    if (logDirectory != null) {
                        currentLogFile = prepareLogFile(logDirectory);
                    }
                }
            }
        } catch (RuntimeException e) {
            // Runtime exceptions propagate; only checked ones reach the log call below.
            throw e;
        } catch (Exception e) {
            // an IOException from creating the log file arrives here undeclared
            BelmetorSDKLogger.e("BELMETOR-Core", "Error while preparing disk logs", e);
        }
    }

    /**
     * Prepares the directory lazily on first use and caches it in logDirectory.
     */
    private synchronized File getLogDirectory() {
        if (logDirectory == null) {
            prepareLogDirectory();
        }

        return logDirectory;
    }
    /*
    Deletes the oldest log file when the logs directory exceeds its size threshold
     */
    public synchronized void trimLogs() {
        File logDir = getLogDirectory();

        if (LogFileUtils.isLogSizeExceeded(logDir)) {
            // logDirectory is the same object getLogDirectory just returned, so this deletes from
            // the directory that was checked.
            LogFileUtils.deleteOldestFile(logDirectory);
        }
    }

    private File prepareLogFile(File file) {
        // Room is freed before a file is chosen, which may delete the very file that would
        // otherwise be reused.
        if (LogFileUtils.isLogSizeExceeded(file)) {
            LogFileUtils.deleteOldestFile(file);
        }
        return LogFileUtils.getLatestLogFile(file);
    }

}
