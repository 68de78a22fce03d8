package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Streams the inner {@link RequestBody} through a {@link GZIPOutputStream} into the
 * caller-supplied {@link OutputStream}. No full-body buffer: {@link StreamCopier}
 * moves bytes from the body's input side into the gzip side, which itself flushes
 * to the socket. Closing the {@code GZIPOutputStream} emits the gzip trailer that
 * {@code Content-Encoding: gzip} requires.
 */
public final class GzipBodyWriter extends Lambda<Unit> implements Function1<OutputStream, Unit> {
    public final RequestBody body;

    public GzipBodyWriter(RequestBody body) {
        super(1);
        this.body = body;
    }

    public final void writeGzipped(OutputStream os) {
        try {
            // Closing this stream writes the gzip trailer and also closes the caller's stream,
            // which writeBody closes again afterwards.
            GZIPOutputStream gzos = new GZIPOutputStream(os);
            try {
                InputStream input = body.openStream();
                try {
                    StreamCopier.copy(input, gzos, 0, 2, null);
                } catch (Throwable t) {
                    CloseableUtil.closeWith(input, t);
                    throw t;
                }
                CloseableUtil.closeWith(input, null);
            } catch (Throwable t) {
                // Closed with the error attached even on failure, then the error is rethrown
                // unchanged.
                CloseableUtil.closeWith(gzos, t);
                throw t;
            }
            CloseableUtil.closeWith(gzos, null);
        } catch (IOException e) {
            // invoke declares no checked exceptions, so the IOException is rethrown unchecked; the
            // IOException handler in writeBody still catches it.
            throw sneakyThrow(e);
        }
    }

    @Override
    public Unit invoke(OutputStream os) {
        writeGzipped(os);
        return Unit.INSTANCE;
    }

    // Rethrows a checked exception without declaring it, so the caller's IOException handling sees it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
