/*
 * Appends one string of log text, encoded as UTF-8, to a file and returns that file's Uri. The
 * context passed to execute is not used.
 */
package ai.belmetor.library.logging.disklogs;

import ai.belmetor.library.internal.storage.operation.DiskOperation;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Appends a batch of log lines to the current log file.
 */
final class LogWriteOperation implements DiskOperation<Uri, Context> {
    private final File logFile;
    private final String logs;

    LogWriteOperation(File logFile, String logs, boolean autoInterval) {
        this.logFile = logFile;
        this.logs = logs;
    }

    @Override
    public Uri execute(Context context) {
        // The true flag opens the file in append mode, so earlier logs are kept.
        // Try-with-resources closes the stream even when the write throws.
        try (FileOutputStream out = new FileOutputStream(logFile, true)) {
            out.write(logs.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The error is only logged and the Uri is still returned, so callers cannot tell a
            // failed write from a successful one.
            BelmetorSDKLogger.e("BELMETOR-Core", "Error while writing disk logs", e);
        }
        return Uri.fromFile(logFile);
    }
}
