package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Named background work: runs on the given executor once then() or onResult() is called, and
 * delivers the result or the failure on the main thread.
 */
public final class AsyncLoader {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();

    public static class Task<T> {
        public final String name;
        public final Executor executor;
        public final Callable<T> work;

        public Task(String name, Executor executor, Callable<T> work) {
            this.name = name;
            this.executor = executor;
            this.work = work;
        }

        public void then(Callbacks.SuccessCallback<T> onSuccess, Callbacks.FailureCallback<ApiError> onFailure) {
            executor.execute(() -> {
                try {
                    T result = work.call();
                    mainHandler.post(() -> {
                        if (onSuccess != null) onSuccess.onSuccess(result);
                    });
                } catch (Exception e) {
                    ApiError error = e instanceof ApiError ? (ApiError) e : new ApiError(e);
                    DebugLogger.error("PodcastGuru", "Task failed: " + name, e);
                    mainHandler.post(() -> {
                        if (onFailure != null) onFailure.handleFailure(error);
                    });
                }
            });
        }

        public void onResult(Callbacks.SuccessCallback<T> onSuccess, Callbacks.FailureCallback<ApiError> onFailure) {
            then(onSuccess, onFailure);
        }
    }

    public static Task<Void> runOnExecutor(String name, Context context, Executor executor, Runnable work) {
        return new Task<>(name, executor, () -> {
            work.run();
            return null;
        });
    }

    public static <T> Task<T> callOnExecutor(String name, Context context, Executor executor, Callable<T> work) {
        return new Task<>(name, executor, work);
    }

    public static Task<Void> runInBackground(String name, Context context, Runnable work) {
        return runOnExecutor(name, context, backgroundExecutor, work);
    }

    /**
     * Runs the work on the executor and blocks until it has finished; its failure is rethrown.
     */
    public static void runAndWait(Executor executor, Runnable work) throws Exception {
        FutureTask<Void> task = new FutureTask<>(work, null);
        executor.execute(task);
        task.get();
    }
}
