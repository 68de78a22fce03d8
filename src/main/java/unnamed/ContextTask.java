package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A named operation that runs execute() on a background thread and delivers its result or its
 * ApiError on the main thread. A task cancelled before delivery delivers nothing.
 */
public abstract class ContextTask<T> extends Callbacks<T> {

    public static final ExecutorService executor = Executors.newCachedThreadPool();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Context context;

    public ContextTask(String tag, Context context) {
        super(tag);
        this.context = context.getApplicationContext();
    }

    public abstract T execute() throws ApiError;

    public void onComplete() {
        finish();
    }

    @Override
    public void execute(SuccessCallback<T> successCallback, ErrorCallback errorCallback) {
        executor.execute(() -> {
            T result;
            try {
                result = isCancelled() ? null : execute();
            } catch (Exception e) {
                ApiError error = e instanceof ApiError ? (ApiError) e : new ApiError(e);
                mainHandler.post(() -> {
                    onComplete();
                    if (isCancelled()) {
                        return;
                    }
                    if (errorCallback != null) {
                        errorCallback.onError(error);
                    } else {
                        DebugLogger.error("PodcastGuru", "Task failed: " + getTag(), error);
                    }
                });
                return;
            }
            mainHandler.post(() -> {
                onComplete();
                if (!isCancelled() && successCallback != null) {
                    successCallback.onSuccess(result);
                }
            });
        });
    }
}
