/*
 * File and buffer helpers for font data: copying a raw resource or stream into a file, creating a
 * uniquely named temporary file in the cache directory, and memory-mapping content URIs into
 * read-only ByteBuffers keyed by URI. Streams opened here are closed before each method returns,
 * and caught IOExceptions become false or null results.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class TypefaceCompatUtil {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static boolean writeResourceToFile(@NonNull File file, @NonNull Resources resources,
        int id) {
        // Starts null so that the finally block is harmless if openRawResource throws before
        // assignment, because closeQuietly skips null.
        InputStream in = null;
        try {
            in = resources.openRawResource(id);
            return copyStreamToFile(file, in);
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean copyStreamToFile(@NonNull File file, @NonNull InputStream in) {
        // Disk writes are allowed on this thread only for the copy; the finally block restores the
        // previous policy after closing the output.
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int readLen;
            while ((readLen = in.read(buffer)) != -1) {
                out.write(buffer, 0, readLen);
            }
            // Returns true only after the whole stream is copied. On IOException, a partly written
            // file is left in place and false is returned.
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: "
                + e.getMessage());
            return false;
        } finally {
            closeQuietly(out);
            StrictMode.setThreadPolicy(old);
        }
    }

    /**
     * Creates a new empty file with a unique name in the cache directory.
     *
     * @return the created file or {@code null} if none could be created.
     */
    @Nullable
    public static File createTempFile(@NonNull Context context) {
        final File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }

        // Process and thread ids in the prefix keep names from different threads apart, and the
        // counter picks the first free name out of 100.
        final String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        // Try up to 100 file names
        for (int i = 0; i < 100; i++) {
            final File file = new File(cacheDir, prefix + i);
            try {
                // createNewFile returns false when the name already exists, and an IOException
                // also moves on to the next name; null follows only after all 100 attempts fail.
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    @Nullable
    public static ByteBuffer mapUriToBuffer(@NonNull Context context,
        @NonNull CancellationSignal cancellationSignal, @NonNull Uri uri) {
        final ContentResolver resolver = context.getContentResolver();
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r", cancellationSignal)) {
            if (pfd == null) {
                return null;
            }
            try (FileInputStream fis = new FileInputStream(pfd.getFileDescriptor())) {
                final FileChannel channel = fis.getChannel();
                final long size = channel.size();
                // The mapping covers the whole file and stays usable after the try-with-resources
                // blocks close the stream and the descriptor.
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    @NonNull
    public static Map<Uri, ByteBuffer> buildBufferMap(@NonNull Context context,
        @NonNull FontProvider.FontEntry[] params,
        @NonNull CancellationSignal cancellationSignal) {
        final Map<Uri, ByteBuffer> out = new HashMap<>();
        for (FontProvider.FontEntry param : params) {
            // Entries with a nonzero result code get no map entry at all.
            if (param.getResultCode() != 0) {
                continue;
            }
            final Uri uri = param.getUri();
            // containsKey is used rather than get, so each URI is mapped once, and a URI whose
            // mapping returned null keeps that null value instead of being retried.
            if (!out.containsKey(uri)) {
                out.put(uri, mapUriToBuffer(context, cancellationSignal, uri));
            }
        }
        return Collections.unmodifiableMap(out);
    }
}
