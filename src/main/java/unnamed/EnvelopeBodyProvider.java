/*
 * Zero-argument Kotlin lambda holding an EnvelopeRequest. Each invoke calls the request's
 * bodyStream supplier and casts the result to InputStream, so no stream exists until the HTTP
 * layer asks for one.
 */
package unnamed;

import java.io.InputStream;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Lazily opens the envelope's body stream.
public final class EnvelopeBodyProvider extends Lambda<InputStream> implements Function0<InputStream> {
    public final EnvelopeRequest request;

    public EnvelopeBodyProvider(EnvelopeRequest request) {
        super(0);
        this.request = request;
    }

    @Override
    public final InputStream invoke() {
        return (InputStream) request.bodyStream().invoke();
    }
}
