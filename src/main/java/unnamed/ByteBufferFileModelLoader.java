/*
 * Serves a whole file as a ByteBuffer. The nested factory hands out a fresh loader on each call.
 * buildLoadData pairs a FileKeyedData key with a ByteBufferFetcher for the file. The fetcher's d
 * gets the buffer from StreamByteBuffers.a and passes either the buffer or the IOException to the
 * callback. The requested width, height and options play no part, and every file is accepted.
 */
package unnamed;

import android.util.Log;

import com.bumptech.glide.load.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ByteBufferFileModelLoader implements cy4 {
    public cy4.a buildLoadData(final File file, final int n, final int n2, final DecodeOptions decodeOptions) {
        return new cy4.a(new FileKeyedData(file), new ByteBufferFetcher(file));
    }

    public boolean isFileSupported(final File file) {
        return true;
    }

    @Override
    public cy4.a b(final Object o, final int n, final int n2, final DecodeOptions decodeOptions) {
        // The generic entry point casts the model to File, so a model that is not a File fails
        // with ClassCastException before any loading starts.
        return this.buildLoadData((File) o, n, n2, decodeOptions);
    }

    @Override
    public boolean a(Object o) {
        return this.isFileSupported((File) o);
    }

    public static class ByteBufferFileLoaderFactory implements dy4 {
        @Override
        public void d() {
        }

        @Override
        public cy4 e(final t05 multiModelLoaderFactory) {
            return new ByteBufferFileModelLoader();
        }
    }

    /**
     * Holds only the file and opens nothing that outlives a call to d, so b and cancel have
     * nothing to release or stop.
     */
    public static final class ByteBufferFetcher implements w31 {
        public final File file;

        @Override
        public void b() {
        }

        @Override
        public Class a() {
            return ByteBuffer.class;
        }

        @Override
        public void cancel() {
        }

        @Override
        public void d(final Priority2 priority2, final w31.a callback) {
            ByteBuffer buffer;
            try {
                buffer = StreamByteBuffers.a(this.file);
            }
            catch (IOException ex) {
                // Level 3 is Log.DEBUG, so the stack trace is logged only when debug logging is
                // enabled for this tag.
                if (Log.isLoggable("ByteBufferFileLoader", 3)) {
                    Log.d("ByteBufferFileLoader", "Failed to obtain ByteBuffer for file", (Throwable) ex);
                }
                // On failure the exception goes to c, and the early return keeps f from also being
                // called, so the callback gets exactly one outcome.
                callback.c(ex);
                return;
            }
            callback.f(buffer);
        }

        @Override
        public DataSource e() {
            return DataSource.LOCAL;
        }

        public ByteBufferFetcher(final File file) {
            this.file = file;
        }
    }
}
