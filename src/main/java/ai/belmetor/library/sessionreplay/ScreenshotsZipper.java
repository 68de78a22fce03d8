/*
 * Packs the regular files of a session's screenshots directory into one zip archive, then deletes
 * that directory recursively, including any subdirectories, which are not archived. Each file
 * becomes a flat entry named by its file name. Nothing is written or deleted when the directory
 * cannot be listed or holds no regular files. Exceptions from listing, zipping or deleting are
 * wrapped in ArchiveException and thrown unchecked.
 */
package ai.belmetor.library.sessionreplay;

import kotlin.io.CloseableKt;
import kotlin.Result;
import ai.belmetor.library.internal.filestore.FileOperation;
import ai.belmetor.library.sessionreplay.monitoring.ArchiveException;
import ai.belmetor.library.sessionreplay.monitoring.MissingSessionException;
import ai.belmetor.library.util.extenstions.FileExtKt;
import ai.belmetor.library.util.extenstions.StreamExtKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.io.FilesKt;
import kotlin.Unit;
import kotlin.ResultKt;

public final class ScreenshotsZipper implements FileOperation {
    private final void addFileToZip(ZipOutputStream zipOutputStream, File file) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(file);
        // Opening the input first means an unreadable file fails before its entry starts.
        // putNextEntry also closes the previous entry, and closing the zip stream ends the last
        // one.
        zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
        try {
            StreamExtKt.copyStream$default(zipOutputStream, fileInputStream, 0, 2, null);
            Unit unit = Unit.INSTANCE;
        } catch (Throwable th) {
            CloseableKt.closeFinally(fileInputStream, th);
            throw th;
        }
        CloseableKt.closeFinally(fileInputStream, null);
    }

    private final void writeZip(File file, List<File> list) throws MissingSessionException, IOException {
        ZipOutputStream openZipOutputStream = openZipOutputStream(file);
        try {
            // Entries follow the order that listFiles returned, which the platform does not
            // guarantee.
            Iterator<File> it = list.iterator();
            while (it.hasNext()) {
                addFileToZip(openZipOutputStream, it.next());
            }
            Unit unit = Unit.INSTANCE;
        } catch (Throwable th) {
            CloseableKt.closeFinally(openZipOutputStream, th);
            throw th;
        }
        CloseableKt.closeFinally(openZipOutputStream, null);
    }

    @Override
    public Object invoke(Object obj) {
        invoke((SessionReplayFilesDirectory) obj);
        return Unit.INSTANCE;
    }

    public void invoke(SessionReplayFilesDirectory directory) {
        try {
            Object result;
            try {
                Result.Companion companion = Result.Companion;
                // listFiles yields null when the path is not a directory or an I/O error occurs,
                // which turns the whole call into a no-op.
                File[] listFiles = directory.getScreenshotsDirectory().listFiles();
                if (listFiles != null) {
                    List<File> files = new ArrayList<>();
                    for (File file : listFiles) {
                        if (!file.isDirectory()) {
                            files.add(file);
                        }
                    }
                    // An empty list becomes null, so no empty archive is created and the directory
                    // stays in place.
                    if (files.isEmpty()) {
                        files = null;
                    }
                    if (files != null) {
                        writeZip(directory.getScreenshotsZipFile(), files);
                        Unit unit = Unit.INSTANCE;
                        // Deleting only after writeZip returns keeps the screenshots on disk when
                        // archiving throws. The archive sits beside the directory, so it survives
                        // this delete.
                        FilesKt.deleteRecursively(directory.getScreenshotsDirectory());
                    }
                }
                result = Unit.INSTANCE;
            } catch (Throwable th) {
                Result.Companion companion2 = Result.Companion;
                result = ResultKt.createFailure(th);
            }
            Throwable exception = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (exception != null) {
                throw new ArchiveException(exception);
            }
            ResultKt.throwOnFailure(result);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private final ZipOutputStream openZipOutputStream(File file) throws MissingSessionException, FileNotFoundException {
        // Creates the parents and an empty file first, then requires the file to exist, raising
        // MissingSessionException if it does not. The FileOutputStream then truncates it, so a
        // second run replaces an earlier archive rather than adding to it.
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            FileExtKt.mkdirsDefensive(parentFile);
            Unit unit = Unit.INSTANCE;
        }
        if (!file.exists()) {
            FileExtKt.createNewFileDefensive(file);
            Unit unit2 = Unit.INSTANCE;
        }
        File takeIfExists = FileExtKt.takeIfExists(file);
        if (takeIfExists == null) {
            throw new MissingSessionException(file.toString());
        }
        return new ZipOutputStream(new FileOutputStream(takeIfExists));
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
