/*
 * Runs doInBackground on the given executor and delivers the result or error to callbacks on the
 * main thread through a Handler. Cancellation is checked before the work starts and again inside
 * each posted callback, so cancelling while the work runs stops delivery. finish() runs on the
 * worker thread after every attempt, including an early return on cancel, and can run before the
 * posted callback does. Subclasses supply only doInBackground.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

public abstract class SimpleExecutorAsyncOperation<T> extends Callbacks<T> {

    public final Handler mainHandler;
    public final ExecutorService executor;
    public final Context context;
    public final Cancelable canceller;

    public SimpleExecutorAsyncOperation(
            String pTag,
            Context context,
            ExecutorService executor) {
        this(pTag, context, executor, null);
    }

    public SimpleExecutorAsyncOperation(
            String pTag,
            Context context,
            ExecutorService executor,
            Cancelable canceller) {
        super(pTag);
        this.context = context;
        this.executor = executor;
        // The Handler is bound to the main looper, so posted callbacks run on the main thread
        // whatever thread the executor uses.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.canceller = canceller;
    }

    @Override
    public void execute(SuccessCallback successCallback, ErrorCallback errorCallback) {
        executor.execute(() -> {
            try {
                if (isCancelled()) return;
                Object result = doInBackground();
                // A null success callback is allowed, and the result is then dropped.
                mainHandler.post(() -> { if (!isCancelled() && successCallback != null) successCallback.onSuccess(result); });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (isCancelled()) return;
                    if (errorCallback != null) {
                        // Exceptions other than ApiError are wrapped in an ApiError; with no error
                        // callback, the failure is only logged with the tag.
                        errorCallback.onError(e instanceof ApiError ? (ApiError) e : new ApiError(e));
                        return;
                    }
                    DebugLogger.error("RBAKitchenSink", "SimpleExecutorAsyncOperation failed, tag: " + getTag(), e);
                });
            } finally { finish(); }
        });
    }

    public abstract Object doInBackground() throws ApiError;

    @Override
    public boolean isCancelled() {
        // Cancelled if the base class reports it or the canceller does; the three-argument
        // constructor leaves canceller null.
        return super.isCancelled() || Cancelable.isCancelledSafe(canceller);
    }
}
