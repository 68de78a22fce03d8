/*
 * Turns a failed token request into one call to the error callback, run on whichever thread runs
 * it. When response text exists it wins over the exception, and nothing happens when no callback
 * was given.
 */
package unnamed;

import android.text.TextUtils;

public class AuthCallbackRunnable implements Runnable {

    public final Callbacks.ErrorCallback callback;

    public final String responseText;

    public final Exception exception;

    public final PodchaserTokenOp op;

    public AuthCallbackRunnable(PodchaserTokenOp op, Callbacks.ErrorCallback cb, String responseText, Exception exception) {
        this.op = op;
        this.callback = cb;
        this.responseText = responseText;
        this.exception = exception;
    }

    @Override
    public void run() {
        if (callback != null) {
            if (!TextUtils.isEmpty(responseText)) {
                // A body mentioning an invalid refresh token becomes InvalidRefreshTokenException,
                // so receivers can tell it apart from other failures.
                if (responseText.contains("refresh token is invalid")) {
                    callback.onError(new PodchaserTokenOp.InvalidRefreshTokenException(responseText));
                } else {
                    callback.onError(new Exception(responseText));
                }
            } else {
                // With no body, as when the request failed before anything was read, the caught
                // exception is passed on as is.
                callback.onError(exception);
            }
        }
    }
}
