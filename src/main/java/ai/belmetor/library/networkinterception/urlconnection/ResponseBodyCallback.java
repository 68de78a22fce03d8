/*
 * Kotlin callback that the delegate calls with the captured response body text and its size. It
 * writes both into the response builder while the log is open, then always asks the wrapper to
 * dispatch, so finishing the body read closes the log.
 */
package ai.belmetor.library.networkinterception.urlconnection;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

// Records the captured response body and completes the log.
final class ResponseBodyCallback extends Lambda implements Function2 {
    final WeakReference reference;

    public ResponseBodyCallback(WeakReference reference) {
        super(2);
        this.reference = reference;
    }

    public final void onResponseBody(String responseBody, Long bodySize) {
        InterceptedHttpURLConnection interceptedHttpURLConnection = (InterceptedHttpURLConnection) this.reference.get();
        if (interceptedHttpURLConnection != null) {
            if (!interceptedHttpURLConnection.isFinished()) {
                interceptedHttpURLConnection.getResponseBuilder().setBody(responseBody).setContentLength(bodySize);
            }
            // Called even when the log is already finished, in which case dispatchEndIfPossible
            // returns at once and a repeated callback does nothing.
            interceptedHttpURLConnection.dispatchEndIfPossible(null, true);
        }
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        this.onResponseBody((String) p1, (Long) p2);
        return Unit.INSTANCE;
    }
}
