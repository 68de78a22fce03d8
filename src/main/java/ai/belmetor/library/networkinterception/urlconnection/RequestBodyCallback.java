/*
 * Kotlin two-argument function that the delegate calls with the captured request body text and its
 * size. It finds the connection wrapper through a weak reference and writes both into the request
 * builder, but only while the log is open. Unlike the response callback, it never closes the log.
 */
package ai.belmetor.library.networkinterception.urlconnection;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

// Records the captured request body while the log is still open.
final class RequestBodyCallback extends Lambda implements Function2 {
    /**
     * Weak, so the wrapper can be garbage-collected; once it is, get() returns null and the
     * callback does nothing.
     */
    final WeakReference reference;

    public RequestBodyCallback(WeakReference reference) {
        super(2);
        this.reference = reference;
    }

    public final void onRequestBody(String requestBody, Long bodySize) {
        InterceptedHttpURLConnection interceptedHttpURLConnection = (InterceptedHttpURLConnection) this.reference.get();
        if (interceptedHttpURLConnection != null && !interceptedHttpURLConnection.isFinished()) {
            interceptedHttpURLConnection.getRequestBuilder().setBody(requestBody).setContentLength(bodySize);
        }
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        this.onRequestBody((String) p1, (Long) p2);
        // Kotlin's Function2 contract requires a return value, so Unit stands in for void.
        return Unit.INSTANCE;
    }
}
