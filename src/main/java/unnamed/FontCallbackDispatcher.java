/*
 * Sends the result of a font load to a callback on a caller-chosen executor, so onSuccess or
 * onFailure runs on that executor's thread rather than the caller's. dispatchResult picks the path
 * from the load result.
 */
package unnamed;

import android.graphics.Typeface;

import java.util.concurrent.Executor;

public class FontCallbackDispatcher {
    public final FontFetcher.Callback mCallback;
    public final Executor mCallbackExecutor;

    public FontCallbackDispatcher(FontFetcher.Callback callback, Executor executor) {
        this.mCallback = callback;
        this.mCallbackExecutor = executor;
    }

    /**
     * The callback and the reason are captured in final locals so the posted Runnable uses the
     * values from this call.
     */
    public final void notifyFailure(final int reason) {
        final FontFetcher.Callback callback = this.mCallback;
        this.mCallbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(reason);
            }
        });
    }

    public void dispatchResult(FontLoader.LoadResult pendingResult) {
        // Chooses exactly one of the two callbacks per result: the typeface on success, otherwise
        // the int failureReason.
        if (pendingResult.isSuccess()) {
            this.notifySuccess(pendingResult.typeface);
        } else {
            this.notifyFailure(pendingResult.failureReason);
        }

    }

    /**
     * Like notifyFailure, this only enqueues, so the callback may run after this method returns.
     */
    public final void notifySuccess(final Typeface typeface) {
        final FontFetcher.Callback callback = this.mCallback;
        this.mCallbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(typeface);
            }
        });
    }
}
