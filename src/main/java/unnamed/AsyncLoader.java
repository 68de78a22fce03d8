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
 * Named background work: a Task runs on its executor once one of its result methods (execute,
 * then, onResult, setListeners) is called, and delivers the result or the failure on the main
 * thread. A task whose Cancelable is cancelled delivers nothing.
 */
public final class AsyncLoader {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();

    public static class Task<T> extends Callbacks<T> {
        public final String name;
        public final Executor executor;
        public final Cancelable cancelable;
        public final Callable<T> work;

        public Task(String name, Executor executor, Cancelable cancelable, Callable<T> work) {
            super(name);
            this.name = name;
            this.executor = executor;
            this.cancelable = cancelable;
            this.work = work;
        }

        @Override
        public boolean isCancelled() {
            return super.isCancelled() || Cancelable.isCancelledSafe(cancelable);
        }

        @Override
        public void execute(SuccessCallback<T> onSuccess, ErrorCallback onError) {
            executor.execute(() -> {
                if (isCancelled()) {
                    return;
                }
                try {
                    T result = work.call();
                    mainHandler.post(() -> {
                        finish();
                        if (onSuccess != null && !isCancelled()) onSuccess.onSuccess(result);
                    });
                } catch (Exception e) {
                    ApiError error = e instanceof ApiError ? (ApiError) e : new ApiError(e);
                    DebugLogger.error("PodcastGuru", "Task failed: " + name, e);
                    mainHandler.post(() -> {
                        finish();
                        if (onError != null && !isCancelled()) onError.onError(error);
                    });
                }
            });
        }

        public void then(SuccessCallback<T> onSuccess, ErrorCallback<ApiError> onError) {
            execute(onSuccess, onError);
        }

        public void onResult(SuccessCallback<T> onSuccess, ErrorCallback<ApiError> onError) {
            execute(onSuccess, onError);
        }

        public void setListeners(SuccessCallback<T> onSuccess, ErrorCallback<ApiError> onError) {
            execute(onSuccess, onError);
        }
    }

    public static Callable<Void> callable(Runnable work) {
        return () -> {
            work.run();
            return null;
        };
    }

    public static Task<Void> create(String name, Context context, Runnable work) {
        return new Task<>(name, backgroundExecutor, null, callable(work));
    }

    public static Task<Void> create(String name, Context context, Executor executor, Runnable work) {
        return new Task<>(name, executor, null, callable(work));
    }

    public static <T> Task<T> load(String name, Context context, Callable<T> work) {
        return new Task<>(name, backgroundExecutor, null, work);
    }

    public static <T> Task<T> load(String name, Context context, Executor executor, Callable<T> work) {
        return new Task<>(name, executor, null, work);
    }

    public static <T> Task<T> load(String name, Context context, Cancelable cancelable, Callable<T> work) {
        return new Task<>(name, backgroundExecutor, cancelable, work);
    }

    public static Task<Void> runOnExecutor(String name, Context context, Executor executor, Runnable work) {
        return new Task<>(name, executor, null, callable(work));
    }

    public static <T> Task<T> callOnExecutor(String name, Context context, Executor executor, Callable<T> work) {
        return new Task<>(name, executor, null, work);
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
