/*
 * Zero-argument Kotlin function that returns the InputStream it was built with, so the delegate
 * can obtain the real response stream to read from.
 */
package ai.belmetor.library.networkinterception.urlconnection;

import java.io.InputStream;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


// Hands the original response stream to the interceptor delegate.
final class ResponseStreamSupplier extends Lambda implements Function0 {
    final InputStream inputStream;

    public ResponseStreamSupplier(InputStream inputStream) {
        super(0);
        this.inputStream = inputStream;
    }

    @Override
    public final InputStream invoke() {
        return this.inputStream;
    }
}
