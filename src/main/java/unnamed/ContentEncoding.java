/*
 * Pairs an encoding name with wrappers for input and output streams: identity hands both streams
 * back unchanged, and gzip wraps them in java.util.zip GZIP streams that decompress on read and
 * compress on write.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public interface ContentEncoding extends ContentEncoder, Encoding {
    final class IdentityEncoding implements ContentEncoding {
        /**
         * Shared single instance; the gzip encoding has none, so callers construct it.
         */
        public static final ContentEncoding INSTANCE = new IdentityEncoding();

        @Override
        public String name() {
            return "identity";
        }

        @Override
        public InputStream wrapInputStream(InputStream inputStream) {
            return inputStream;
        }

        @Override
        public OutputStream wrapStream(OutputStream outputStream) {
            return outputStream;
        }
    }

    final class GzipEncoding implements ContentEncoding {
        @Override
        public String name() {
            return "gzip";
        }

        @Override
        public InputStream wrapInputStream(InputStream inputStream) throws IOException {
            // The GZIPInputStream constructor reads the gzip header at once, so input that is not
            // gzip fails here with an IOException.
            return new GZIPInputStream(inputStream);
        }

        @Override
        public OutputStream wrapStream(OutputStream outputStream) throws IOException {
            return new GZIPOutputStream(outputStream);
        }
    }
}
