/*
 * Provides one shared FileOperation, exposed through getCompressOperation, whose work is done by
 * compressSpanFile. Before compressing, that method makes sure the cross-platform file and its
 * parent folder exist. After a successful copy it removes the source. Any failure in that sequence
 * is wrapped in SpanCompressionException and rethrown unchecked.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.internal.filestore.FileOperation;
import kotlin.Result;
import ai.belmetor.library.util.extenstions.FileExtKt;
import ai.belmetor.library.util.extenstions.StreamExtKt;
import ai.belmetor.library.sessionreplay.monitoring.MissingSessionException;
import ai.belmetor.library.sessionreplay.monitoring.SpanCompressionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Objects;
import java.util.zip.GZIPOutputStream;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.io.CloseableKt;

public abstract class CompressionOperations {
    /**
     * Created once with the class, so each getCompressOperation call returns this same instance,
     * and its result is always Unit when it returns normally.
     */
    private static final FileOperation compressOperation = (FileOperation<SessionReplayFilesDirectory, Unit>) directory -> {
        compressSpanFile(directory);
        return Unit.INSTANCE;
    };

    public static final FileOperation getCompressOperation() {
        return compressOperation;
    }

    // Gzips the logs file into the cross-platform logs file, then deletes the original logs file.
    private static final Unit compressSpanFile(SessionReplayFilesDirectory sessionReplayFilesDirectory) {
        try {
            Object result;
            sessionReplayFilesDirectory.getClass();
            try {
                Result.Companion companion = Result.Companion;
                // A missing logs file skips the copy entirely, and the delete step below also
                // finds nothing, so the call ends with Unit and the cross-platform file is not
                // created.
                File file = sessionReplayFilesDirectory.getLogsFile();
                boolean exists = file.exists();
                if (!exists) {
                    file = null;
                }
                if (file != null) {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        File crossPlatformLogsFile = sessionReplayFilesDirectory.getCrossPlatformLogsFile();
                        File parentFile = crossPlatformLogsFile.getParentFile();
                        // The parent folder is created only when it is missing, so that
                        // createNewFileDefensive below has a place to create the file.
                        if (parentFile != null && (parentFile.exists() ? parentFile : null) == null) {
                            FileExtKt.mkdirsDefensive(parentFile);
                            Unit unit = Unit.INSTANCE;
                        }
                        if ((crossPlatformLogsFile.exists() ? crossPlatformLogsFile : null) == null) {
                            FileExtKt.createNewFileDefensive(crossPlatformLogsFile);
                            Unit unit2 = Unit.INSTANCE;
                        }
                        // The file is checked again after the create attempt. If this yields null,
                        // copyResult stays null and MissingSessionException is thrown with the
                        // file's path.
                        File existingCrossPlatformFile = FileExtKt.takeIfExists(crossPlatformLogsFile);
                        Unit copyResult;
                        if (existingCrossPlatformFile != null) {
                            // FileOutputStream opens the file for writing from its start, so an
                            // earlier compressed copy is replaced rather than appended to.
                            FileOutputStream fileOutputStream = new FileOutputStream(existingCrossPlatformFile);
                            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(fileOutputStream);
                            try {
                                StreamExtKt.copyStream$default(gzipOutputStream, fileInputStream, 0, 2, null);
                                copyResult = Unit.INSTANCE;
                            } catch (Throwable th) {
                                CloseableKt.closeFinally(gzipOutputStream, th);
                                throw th;
                            }
                            // Closing the gzip stream after a successful copy writes its trailer
                            // and closes the FileOutputStream beneath it.
                            CloseableKt.closeFinally(gzipOutputStream, null);
                        } else {
                            copyResult = null;
                        }
                        if (copyResult == null) {
                            throw new MissingSessionException(Objects.requireNonNull(sessionReplayFilesDirectory.getCrossPlatformLogsFile().toString()));
                        }
                        Unit unit3 = Unit.INSTANCE;
                    } catch (Throwable th2) {
                        CloseableKt.closeFinally(fileInputStream, th2);
                        throw th2;
                    }
                    CloseableKt.closeFinally(fileInputStream, null);
                }
                // Deletion runs only after the copy and both stream closes succeed, because any
                // throw above jumps to the catch below; the logs file is therefore kept whenever
                // compression fails.
                File file2 = sessionReplayFilesDirectory.getLogsFile();
                if (!file2.exists()) {
                    file2 = null;
                }
                if (file2 != null) {
                    FileExtKt.deleteDefensive(file2);
                }
                result = Unit.INSTANCE;
            } catch (Throwable th3) {
                Result.Companion companion2 = Result.Companion;
                result = ResultKt.createFailure(th3);
            }
            // Any throwable caught above, MissingSessionException included, is wrapped in
            // SpanCompressionException, so throwOnFailure afterwards has nothing left to throw.
            Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (error != null) {
                throw new SpanCompressionException(error);
            }
            ResultKt.throwOnFailure(result);
            return Unit.INSTANCE;
        } catch (Throwable th4) {
            // sneakyThrow rethrows the throwable as it is, so SpanCompressionException leaves this
            // method without being declared or wrapped again.
            throw sneakyThrow(th4);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
