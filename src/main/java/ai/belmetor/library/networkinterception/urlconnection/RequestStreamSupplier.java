/*
 * Zero-argument Kotlin function that returns the OutputStream it was built with, so the delegate
 * can obtain the real request stream to write through.
 */
package ai.belmetor.library.networkinterception.urlconnection;

import java.io.OutputStream;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


// Hands the original request stream to the interceptor delegate.
final class RequestStreamSupplier extends Lambda implements Function0 {
    final OutputStream outputStream;

    public RequestStreamSupplier(OutputStream outputStream) {
        super(0);
        this.outputStream = outputStream;
    }

    @Override
    public final OutputStream invoke() {
        return this.outputStream;
    }
}
