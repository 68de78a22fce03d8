/*
 * Reads bytes from the local file at a Uri's path, in three calls: a opens the file, seeks to the
 * spec position and sets bytesRemaining; read consumes that count; close releases the file.
 * Factory2 creates instances and attaches its transferListener through g when one is set. Failures
 * become FileDataSourceException with a numeric code: 1004 for a missing path that has a query or
 * fragment, 2006 for permission errors, 2005 for other missing files, 2008 for a negative length,
 * and 2000 for other I/O errors.
 */
package unnamed;

import android.net.Uri;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.text.TextUtils;

import com.google.common.base.Preconditions;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileDataSource extends xs {

    public RandomAccessFile file;
    public Uri uri;
    /**
     * Bytes still allowed before read returns -1. a sets it and each successful read lowers it.
     */
    public long bytesRemaining;
    /**
     * True only between a successful a and the next close, so o runs at most once per open.
     */
    public boolean opened;

    public static final class Factory2 implements d41.a {
        public qa8 transferListener;
        @Override
        public FileDataSource a() {
            FileDataSource fileDataSource = new FileDataSource();
            if (transferListener != null) {
                fileDataSource.g(transferListener);
            }
            return fileDataSource;
        }
    }

    public static class FileDataSourceException extends f41 {

        /**
         * Constructs an instance that wraps an underlying {@code cause}.
         *
         * @param cause The error that caused this exception to be thrown.
         * @param errorCode The error code.
         */
        public FileDataSourceException(Throwable cause, int errorCode) {
            super(cause, errorCode);
        }

        public FileDataSourceException(String message, Throwable cause, int errorCode) {
            super(message, cause, errorCode);
        }
    }

    /** Creates an instance. */
    public FileDataSource() {
        super(false);
    }

    @Override
    public long a(i41 dataSpec) throws FileDataSourceException {
        // The uri is stored before the file opens, so getUri reports it even if opening fails,
        // until close clears it.
        Uri uri = this.uri = dataSpec.a;
        p(dataSpec);
        RandomAccessFile file = this.file = openFile(uri);
        long dataSpecLength;
        try {
            file.seek(dataSpec.g);
            // A length of -1 means read to the end. For example, a 1000-byte file with position
            // 200 gives 800.
            dataSpecLength = dataSpec.h == -1 ? this.file.length() - dataSpec.g : dataSpec.h;
            bytesRemaining = dataSpecLength;
        } catch (IOException e) {
            throw new FileDataSourceException(e, 2000);
        }
        // The length is negative when the position is past the end; for example, position 1200 in
        // a 1000-byte file gives -200. The file stays assigned, so close still releases it.
        if (dataSpecLength < 0) {
            throw new FileDataSourceException(null, null, 2008);
        }
        opened = true;
        q(dataSpec);
        return bytesRemaining;
    }

    @Override
    public void close() throws FileDataSourceException {
        uri = null;
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            throw new FileDataSourceException(e, 2000);
        } finally {
            // The finally clears the file and runs o even when closing throws, so a second close
            // does nothing.
            file = null;
            if (opened) {
                opened = false;
                o();
            }
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws FileDataSourceException {
        // A zero-length request returns 0 before the end check, even when no bytes remain.
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return -1;
        } else {
            int bytesRead = 0;
            try {
                // The read is capped at bytesRemaining. For example, 10 bytes left and 4096
                // requested reads at most 10. The int cast fits because the minimum never exceeds
                // readLength.
                bytesRead = InflateUtil.nonNull(file).read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
            } catch (IOException e) {
                throw new FileDataSourceException(e, 2000);
            }
            // A -1 at the file's end is returned unchanged and does not change bytesRemaining.
            if (bytesRead > 0) {
                bytesRemaining -= bytesRead;
                n(bytesRead);
            }
            return bytesRead;
        }
    }

    public static RandomAccessFile openFile(Uri uri) throws FileDataSourceException {
        try {
            try {
                return new RandomAccessFile(Preconditions.checkNotNull(uri.getPath()), "r");
            } catch (FileNotFoundException e) {
                // The query and fragment check runs only after the open fails, because an existing
                // path is opened even if its Uri has them.
                if (!TextUtils.isEmpty(uri.getQuery()) || !TextUtils.isEmpty(uri.getFragment())) {
                    throw new FileDataSourceException(
                            String.format(
                                    "uri has query and/or fragment, which are not supported. Did you call Uri.parse() on a string"
                                            + " containing '?' or '#'? Use Uri.fromFile(new File(path)) to avoid this."
                                            + " path=%s,query=%s,fragment=%s",
                                    uri.getPath(), uri.getQuery(), uri.getFragment()),
                            e,
                            1004);
                }
                // A permission error maps to 2006, any other missing-file error to 2005
                int fileNotFoundErrorCode =
                        (e.getCause() instanceof ErrnoException)
                                && ((ErrnoException) e.getCause()).errno == OsConstants.EACCES
                                ? 2006
                                : 2005;
                throw new FileDataSourceException(e, fileNotFoundErrorCode);
            }
        }catch (SecurityException e) {
            // A SecurityException maps to 2006. Other runtime errors, such as checkNotNull
            // rejecting a null path, map to 2000.
            throw new FileDataSourceException(e, 2006);
        } catch (RuntimeException e) {
            throw new FileDataSourceException(e, 2000);
        }
    }

}
