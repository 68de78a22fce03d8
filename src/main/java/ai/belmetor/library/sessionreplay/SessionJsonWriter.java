/*
 * Appends one log entry's JSON form as a single UTF-8 line to a session's logs file, and returns
 * how many bytes it appended. The file and its parent directories are created when absent, and a
 * file that still does not exist raises MissingSessionException. Write failures are wrapped in
 * LogWriteException and thrown unchecked. An entry without JSON touches nothing and returns 0.
 */
package ai.belmetor.library.sessionreplay;

import kotlin.io.CloseableKt;
import kotlin.Result;
import ai.belmetor.library.internal.filestore.FileOperation;
import ai.belmetor.library.sessionreplay.model.SRLogEntry;
import ai.belmetor.library.sessionreplay.monitoring.LogWriteException;
import ai.belmetor.library.sessionreplay.monitoring.MissingSessionException;
import ai.belmetor.library.util.extenstions.FileExtKt;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

import kotlin.text.Charsets;
import kotlin.Unit;
import kotlin.ResultKt;

public final class SessionJsonWriter implements FileOperation {
    private final SRLogEntry sessionLog;

    @Override
    public Object invoke(Object o) {
        return invoke((SessionReplayFilesDirectory) o);
    }

    public SessionJsonWriter(SRLogEntry sessionLog) {
        this.sessionLog = sessionLog;
    }

    public Integer invoke(SessionReplayFilesDirectory directory) {
        try {
            JSONObject srJsonRep = this.sessionLog.getSrJsonRep();
            if (srJsonRep != null) {
                // The compact toString form keeps the record on one line, which the newline
                // written after it relies on.
                String json = srJsonRep.toString();
                if (json != null) {
                    // The count is taken in UTF-8 bytes, not characters, so a value containing é
                    // adds two bytes for that letter.
                    byte[] bytes = json.getBytes(Charsets.UTF_8);
                    if (bytes != null) {
                        Object result;
                        try {
                            Result.Companion companion = Result.Companion;
                            File logsFile = directory.getLogsFile();
                            File parentFile = logsFile.getParentFile();
                            if (parentFile != null && !parentFile.exists()) {
                                FileExtKt.mkdirsDefensive(parentFile);
                                Unit unit = Unit.INSTANCE;
                            }
                            if (!logsFile.exists()) {
                                FileExtKt.createNewFileDefensive(logsFile);
                                Unit unit2 = Unit.INSTANCE;
                            }
                            File existingLogsFile = FileExtKt.takeIfExists(logsFile);
                            if (existingLogsFile == null) {
                                // Reached only when the creation attempt did not produce the file.
                                throw new MissingSessionException(directory.getLogsFile().toString());
                            }
                            // Append mode keeps earlier records, and each call adds exactly one
                            // line.
                            FileOutputStream fileOutputStream = new FileOutputStream(existingLogsFile, true);
                            try {
                                // one JSON record per line
                                fileOutputStream.write(bytes);
                                fileOutputStream.write(10);
                                Unit unit3 = Unit.INSTANCE;
                            } catch (Throwable th) {
                                // Closes the stream, recording any close error as suppressed on
                                // th, before rethrowing.
                                CloseableKt.closeFinally(fileOutputStream, th);
                                throw th;
                            }
                            CloseableKt.closeFinally(fileOutputStream, null);
                            // The newline counts too, so a 40-byte record returns 41.
                            result = Integer.valueOf(bytes.length + 1);
                        } catch (Throwable th2) {
                            Result.Companion companion2 = Result.Companion;
                            result = ResultKt.createFailure(th2);
                        }
                        Throwable exception = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
                        if (exception != null) {
                            throw new LogWriteException(exception);
                        }
                        ResultKt.throwOnFailure(result);
                        return (Integer) result;
                    }
                }
            }
            // Also covers a null JSON representation; in that case the logs file is neither
            // created nor opened.
            return 0;
        } catch (Throwable throwable) {
            // Checked exceptions escape without a throws clause, because the cast inside rethrow
            // is erased.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
