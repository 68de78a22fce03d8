/*
 * Writes buffered log text to the current log file on a background executor, and runs log
 * retention cleanup when asked. write hands the builder to the executor; doWrite then checks the
 * SDK state, gets the file from LogFileManager and the context from a weak reference, writes
 * through DiskUtils, empties the builder and trims the directory. clear posts a retention cleanup
 * task to the same executor.
 */
package ai.belmetor.library.logging.disklogs;

import ai.belmetor.library.BelmetorState;
import ai.belmetor.library.BelmetorStateProvider;
import ai.belmetor.library.internal.dataretention.files.FileDisposableCollector;
import ai.belmetor.library.internal.orchestrator.DataRetentionDisposeAction;
import ai.belmetor.library.internal.storage.DiskUtils;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public final class DiskLogWriterImpl implements DiskLogWriter {
    @NonNull
    private final Executor executor;
    @NonNull
    private final LogFileManager logFileManager;
    /**
     * Weak, so the writer does not keep the context alive; once the context is collected, writes
     * are skipped.
     */
    private final WeakReference contextRef;

    public DiskLogWriterImpl(
            @NonNull Executor executor,
            @NonNull LogFileManager logFileManager,
            Context context
    ) {

        this.executor = executor;
        this.logFileManager = logFileManager;
        this.contextRef = new WeakReference(context);
    }

    @Override
    public void write(boolean autoInterval, StringBuilder logs) {
        // The lambda captures the builder itself, not a snapshot of its text, so text appended
        // before the task runs is written too.
        executor.execute(() -> writeLogsSync(autoInterval, logs));
    }

    private static final void runRetentionCleanup() {
        new DataRetentionDisposeAction(FileDisposableCollector.createDefault()).run();
    }

    private final void writeLogsSync(boolean autoInterval, StringBuilder logs) {
        doWrite(autoInterval, logs);
    }

    private final void doWrite(boolean autoInterval, StringBuilder logs) {
        if (BelmetorStateProvider.getInstance().getState() != BelmetorState.DISABLED) {
            File logFile = logFileManager.getCurrentLogFile();
            Context context = (Context) contextRef.get();
            // With no log file or no context, nothing is written and the builder keeps its text
            // for a later write.
            if (logFile != null && context != null) {
                DiskUtils
                        .with(context)
                        .writeOperation(new LogWriteOperation(logFile, logs.toString(), autoInterval))
                        .execute();

                // Emptied only after the write, so the same text is not written twice.
                logs.setLength(0);

                // Deletes the oldest file if the directory has reached its size limit.
                logFileManager.trimLogs();
            }
        } else {
            // While the SDK is disabled, buffered text is dropped instead of kept.
            logs.setLength(0);
        }
    }

    @Override
    public void clear() {
        // Cleanup runs on the executor used for writes, not on the caller's thread.
        executor.execute(() -> runRetentionCleanup());
    }

}
