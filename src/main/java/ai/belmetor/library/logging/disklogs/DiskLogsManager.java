/*
 * Gates log entries by SDK state and logging level before handing them to a LogWriterThread, and
 * reacts to settings changes and SDK events by stopping or recreating that thread or clearing
 * stored logs. Each enqueue method posts a task to the logs executor, and that task reads the
 * state, the settings and the current thread when it runs, so a change made after enqueueing still
 * applies. applyState and onCoreEvent run on the caller's thread and replace writerThread or call
 * the writer's clear.
 */
package ai.belmetor.library.logging.disklogs;

import ai.belmetor.library.BelmetorState;
import ai.belmetor.library.BelmetorStateProvider;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;
import ai.belmetor.library.internal.resolver.LoggingSettingsResolver;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.model.LoggingSettingsModel;
import ai.belmetor.library.model.SystemInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * DiskLogsManager manages all the disk logs. It enables enqueue a log to the writer thread.
 */
public final class DiskLogsManager {
    private final DiskLogWriter logWriter;
    /**
     * Runs every enqueue task; all filtering happens there rather than at the call site.
     */
    private Executor executor;
    @Nullable
    private LogWriterThread writerThread;
    private LoggingSettingsResolver featureResolver;

    public DiskLogsManager() {
        executor = CoreServiceLocator.getLogsFileExecutor();
        writerThread = new LogWriterThread();
        featureResolver = LoggingSettingsResolver.getInstance();
        logWriter = CoreServiceLocator.getFileDiskOperator();
    }

    /**
     * Enqueues a log to the writer thread unless the logging level is none.
     *
     * @param message  actual log to be enqueued
     * @param type     log level
     * @param dateTime timestamp
     */
    public void enqueueLog(
            final String tag,
            final String message,
            final String type,
            final long dateTime
    ) {
        executor.execute(new Runnable() {
            public void run() {
                if (BelmetorStateProvider.getInstance().getState() != BelmetorState.DISABLED) {
                    LoggingSettingsModel settings = featureResolver.getSettings();
                    // Read into a local so the null check and the call use the same thread, even
                    // if applyState replaces the field meanwhile.
                    LogWriterThread thread = writerThread;
                    if (settings != null &&
                            (settings.getLevel() != 0) && thread != null) {
                        thread.writeLog(tag, message, type, dateTime);
                    }
                }
            }
        });
    }

    /**
     * Enqueues a log that is written only at the verbose logging level.
     *
     * @param message  actual log to be enqueued
     * @param type     log level
     * @param dateTime timestamp
     */
    public void enqueueVerboseLog(
            final String tag,
            final String message,
            final String type,
            final long dateTime
    ) {
        executor.execute(new Runnable() {
            public void run() {
                if (BelmetorStateProvider.getInstance().getState() != BelmetorState.DISABLED) {
                    LoggingSettingsModel settings = featureResolver.getSettings();
                    LogWriterThread thread = writerThread;
                    if (settings != null &&
                            settings.getLevel() == 2 &&
                            thread != null) {
                        thread.writeLog(tag, message, type, dateTime);
                    }
                }
            }
        });
    }

    /**
     * Enqueues the system info to the writer thread.
     *
     * @param systemInfo the system info
     */
    public void enqueueLogEntry(final SystemInfo systemInfo) {
        executor.execute(new Runnable() {
            public void run() {
                if (BelmetorStateProvider.getInstance().getState() != BelmetorState.DISABLED) {
                    LoggingSettingsModel settings = featureResolver.getSettings();
                    LogWriterThread thread = writerThread;
                    // Uses the same filter as enqueueLog, so system info is written at any level
                    // except 0.
                    if (settings != null &&
                            (settings.getLevel() != 0) && thread != null) {
                        thread.writeSystemInfo(systemInfo);
                    }
                }
            }
        });
    }

    /**
     * Enqueues the time of writing to the writer thread.
     *
     * @param timeMillis the time to be written
     */
    public void enqueueLogTime(final long timeMillis) {
        executor.execute(new Runnable() {
            public void run() {
                if (BelmetorStateProvider.getInstance().getState() != BelmetorState.DISABLED) {
                    LoggingSettingsModel settings = featureResolver.getSettings();
                    LogWriterThread thread = writerThread;
                    // Same filter again; the time entry is dropped at level 0 or when there are no
                    // settings.
                    if (settings != null &&
                            (settings.getLevel() != 0) && thread != null) {
                        thread.writeTime(timeMillis);
                    }
                }
            }
        });
    }

    public void onCoreEvent(@NonNull IBGSdkCoreEvent event) {
        // Compared by identity with the singleton event; every other event is ignored.
        if (event == IBGSdkCoreEvent.SdkVersionChanged.INSTANCE) {
            LoggingSettingsModel settings = featureResolver.getSettings();
            if (settings != null) {
                // Marks the loaded settings before stored logs are cleared; with no settings the
                // flag is skipped but clearing still happens.
                settings.setSdkVersionChanged(true);
            }
            logWriter.clear();
        }

    }

    public void applyState(@NonNull LoggingSettingsModel settings) {
        int logLevel = settings.getLevel();
        LogWriterThread currentThread = writerThread;
        // Level 0 stops and drops the thread, then clears stored logs whether or not a thread
        // existed.
        if (logLevel == 0) {
            if (currentThread != null) {
                // The field is set to null right away, so queued enqueue tasks find no thread and
                // drop their entries.
                currentThread.interrupt();
                writerThread = null;
            }
            logWriter.clear();
        } else {
            if (currentThread == null) {
                // initialize thread again
                if (ai.belmetor.library.Belmetor.getApplicationContext() != null) {
                    writerThread = new LogWriterThread();
                }
            }
        }

        // Checked after the level handling, so level 0 with this flag set calls clear twice.
        if (settings.shouldClearLogs()) {
            logWriter.clear();
        }
    }
}
