package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Streams a {@link RequestBody} into the caller-supplied {@link OutputStream} via
 * {@link StreamCopier}. No full-body buffer: the body's input side is never
 * materialised as a {@code byte[]}, only a temporary copy buffer is allocated.
 */
public final class PlainBodyWriter extends Lambda<Unit> implements Function1<OutputStream, Unit> {
    public final RequestBody body;

    public PlainBodyWriter(RequestBody body) {
        super(1);
        this.body = body;
    }

    /**
     * Only the input stream is closed here; the output belongs to writeBody, which closes it after
     * this returns.
     */
    public final void writeRaw(OutputStream os) {
        InputStream input = body.openStream();
        try {
            StreamCopier.copy(input, os, 0, 2, null);
        } catch (Throwable t) {
            CloseableUtil.closeWith(input, t);
            // Closed with the error attached, then rethrown unchanged to writeBody.
            throw t;
        }
        CloseableUtil.closeWith(input, null);
    }

    @Override
    public Unit invoke(OutputStream os) {
        writeRaw(os);
        return Unit.INSTANCE;
    }
}
