/*
 * Writes one screenshot log's bitmap into a file named by its screenshot identifier under a
 * session's screenshots directory, and returns the file size in bytes. The log and the encoder are
 * fixed at construction, while the target directory arrives with each invoke call. Parent
 * directories are created as needed, the stream is closed before the log's bitmap is cleared, and
 * the finished file's path then goes to the core's encryptBeforeMarshmallow routine. Failures
 * after the target file is named are wrapped in ScreenshotWriteException and thrown unchecked.
 */
package ai.belmetor.library.sessionreplay;

import kotlin.io.CloseableKt;
import kotlin.Result;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.internal.filestore.FileOperation;
import ai.belmetor.library.sessionreplay.bitmap.BitmapEncoder;
import ai.belmetor.library.sessionreplay.model.ScreenshotLog;
import ai.belmetor.library.sessionreplay.monitoring.MissingDirectoryException;
import ai.belmetor.library.sessionreplay.monitoring.MissingSessionException;
import ai.belmetor.library.sessionreplay.monitoring.ScreenshotWriteException;
import ai.belmetor.library.util.extenstions.FileExtKt;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import kotlin.Unit;
import kotlin.ResultKt;

public final class ScreenshotFileWriter implements FileOperation {
    private final ScreenshotLog sessionLog;
    private final BitmapEncoder bitmapEncoder;

    public final ScreenshotLog getSessionLog() {
        return this.sessionLog;
    }

    @Override
    public Object invoke(Object o) {
        return invoke((SessionReplayFilesDirectory) o);
    }

    public ScreenshotFileWriter(ScreenshotLog screenshotLog, BitmapEncoder bitmapEncoder) {
        this.sessionLog = screenshotLog;
        this.bitmapEncoder = bitmapEncoder;
    }

    /**
     * Encodes the screenshot into the stream; deletes the file and rethrows if encoding fails.
     */
    private Unit writeBitmap(BufferedOutputStream bufferedOutputStream, File file) {
        Bitmap screenshot = this.sessionLog.getScreenshot();
        // A log without a bitmap writes nothing and returns null. The file the caller opened stays
        // empty, so invoke then reports a size of 0.
        if (screenshot != null) {
            Object result;
            try {
                Result.Companion companion = Result.Companion;
                this.bitmapEncoder.encode(screenshot, bufferedOutputStream);
                result = Unit.INSTANCE;
            } catch (Throwable th) {
                Result.Companion companion = Result.Companion;
                result = ResultKt.createFailure(th);
            }
            if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
                // Removes the partly written file before the failure propagates, so no truncated
                // image is left under that identifier.
                FileExtKt.deleteDefensive(file);
            }
            ResultKt.throwOnFailure(result);
            return Unit.INSTANCE;
        }
        return null;
    }

    public Long invoke(SessionReplayFilesDirectory sessionDirectory) {
        try {
            File file = new File(sessionDirectory.getScreenshotsDirectory(), this.sessionLog.getScreenshotIdentifier());
            Object result;
            try {
                Result.Companion companion = Result.Companion;
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    if (!parentFile.exists()) {
                        FileExtKt.mkdirsDefensive(parentFile);
                        Unit unit = Unit.INSTANCE;
                    }
                    // Existence is checked again after the creation attempt, and a parent that
                    // still does not exist raises MissingDirectoryException.
                    if (!parentFile.exists()) {
                        throw new MissingDirectoryException(parentFile.toString());
                    }
                }
                // Opening the stream creates the file, or truncates an earlier one with the same
                // identifier.
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                try {
                    writeBitmap(bufferedOutputStream, file);
                } catch (Throwable th) {
                    // Closes the stream and attaches any close error to th as suppressed before
                    // rethrowing it.
                    CloseableKt.closeFinally(bufferedOutputStream, th);
                    throw th;
                }
                CloseableKt.closeFinally(bufferedOutputStream, null);
                // The bitmap is cleared only after a successful write and close, so any failure
                // above leaves it attached to the log.
                this.sessionLog.clearScreenshot();
                if (!file.exists()) {
                    throw new MissingSessionException(file.toString());
                }
                String path = Uri.fromFile(file).getPath();
                if (path != null) {
                    InstabugCore.encryptBeforeMarshmallow(path);
                }
                result = Long.valueOf(file.length());
            } catch (Throwable th2) {
                Result.Companion companion2 = Result.Companion;
                result = ResultKt.createFailure(th2);
            }
            Throwable exception = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (exception != null) {
                throw new ScreenshotWriteException(exception);
            }
            ResultKt.throwOnFailure(result);
            return (Long) result;
        } catch (Throwable throwable) {
            // Checked exceptions pass through unchanged without a throws clause, because the
            // generic cast in rethrow is erased.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
