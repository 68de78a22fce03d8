/*
 * Wraps background work in Task objects. A factory method picks the executor: the shared cached
 * pool, one single-thread writer, or one single-thread executor per name. The Task runs its
 * Callable there once execute or then is called. The result or failure is posted through one
 * main-thread Handler, where finish is called before the callback. Cancellation is checked before
 * the work starts and again on the main thread before delivery, so a task cancelled mid-run still
 * runs its work but hands nothing over.
 */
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
 * Named background work: a Task runs on its executor once execute or then is called, and
 * delivers the result or the failure on the main thread. A task whose Cancelable is cancelled
 * delivers nothing.
 */
public final class AsyncLoader {
    /**
     * Every task posts its delivery here, so callbacks run on the main thread in the order they
     * were posted.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Default executor; a cached pool starts a thread for each concurrent task and reuses idle
     * ones.
     */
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
            // A task counts as cancelled when it was cancelled itself or when its Cancelable was,
            // so either one stops delivery.
            return super.isCancelled() || Cancelable.isCancelledSafe(cancelable);
        }

        @Override
        public void execute(SuccessCallback<T> onSuccess, ErrorCallback onError) {
            executor.execute(() -> {
                // A task cancelled before the executor reaches it skips the work and posts
                // nothing, so neither callback fires.
                if (isCancelled()) {
                    return;
                }
                try {
                    T result = work.call();
                    // The result is captured and delivered on the main thread, although the work
                    // ran on the executor.
                    mainHandler.post(() -> {
                        finish();
                        if (onSuccess != null && !isCancelled()) onSuccess.onSuccess(result);
                    });
                } catch (Exception e) {
                    // Any other exception is wrapped, so onError always receives an ApiError; an
                    // ApiError passes through as is.
                    ApiError error = e instanceof ApiError ? (ApiError) e : new ApiError(e);
                    DebugLogger.error("PodcastGuru", "Task failed: " + name, e);
                    mainHandler.post(() -> {
                        finish();
                        // finish runs even when no callback is given or the task was cancelled in
                        // the meantime.
                        if (onError != null && !isCancelled()) onError.onError(error);
                    });
                }
            });
        }

        public void then(SuccessCallback<T> onSuccess, ErrorCallback<ApiError> onError) {
            // Only forwards to execute; the ApiError type of onError matches what execute
            // delivers.
            execute(onSuccess, onError);
        }

        /** Delivers success and failure alike as a DbResult. */
        public void execute(java.util.function.Consumer<DbResult<T>> callback) {
            // Routes both outcomes into one consumer, and the null check lets a caller pass no
            // consumer.
            execute(result -> {
                if (callback != null) callback.accept(DbResult.success(result));
            }, error -> {
                if (callback != null) callback.accept(DbResult.failure((Throwable) error));
            });
        }
    }

    /**
     * Backs the write methods; its single thread runs writes one after another in submission
     * order.
     */
    public static final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Maps a task name to its own single-thread executor; ConcurrentHashMap.computeIfAbsent
     * creates at most one per name, even under concurrent calls.
     */
    public static final java.util.Map<String, ExecutorService> uniqueExecutors = new java.util.concurrent.ConcurrentHashMap<>();

    public static <T> Task<T> task(String name, Executor executor, Cancelable cancelable, Callable<T> work) {
        return new Task<>(name, executor, cancelable, work);
    }

    public static Executor getExecutor() {
        return backgroundExecutor;
    }

    /**
     * Adapts a Runnable so the Runnable overloads share the Callable path; such a Task's result is
     * always null.
     */
    public static Callable<Void> callable(Runnable work) {
        return () -> {
            work.run();
            return null;
        };
    }

    public static <T> Task<T> execute(String name, Context context, Callable<T> work) {
        return task(name, backgroundExecutor, null, work);
    }
    public static Task<Void> execute(String name, Context context, Runnable work) {
        return task(name, backgroundExecutor, null, callable(work));
    }
    public static <T> Task<T> execute(String name, Context context, Executor executor, Callable<T> work) {
        return task(name, executor, null, work);
    }
    public static Task<Void> execute(String name, Context context, Executor executor, Runnable work) {
        return task(name, executor, null, callable(work));
    }
    public static <T> Task<T> execute(String name, Context context, Cancelable cancelable, Callable<T> work) {
        return task(name, backgroundExecutor, cancelable, work);
    }
    public static <T> Task<T> execute(String name, Context context, Executor executor, Cancelable cancelable, Callable<T> work) {
        return task(name, executor, cancelable, work);
    }
    /** Writes run one at a time, on one thread. */
    public static <T> Task<T> write(String name, Context context, Callable<T> work) {
        return task(name, singleExecutor, null, work);
    }
    public static Task<Void> write(String name, Context context, Runnable work) {
        return task(name, singleExecutor, null, callable(work));
    }
    public static <T> Task<T> write(String name, Context context, Cancelable cancelable, Callable<T> work) {
        return task(name, singleExecutor, cancelable, work);
    }
    public static Task<Void> write(String name, Context context, Cancelable cancelable, Runnable work) {
        return task(name, singleExecutor, cancelable, callable(work));
    }
    /** Tasks of one name run one at a time. */
    public static <T> Task<T> executeUnique(String name, Context context, Callable<T> work) {
        // The executor stays in the map after the task ends, so later tasks of the same name reuse
        // it and queue behind earlier ones.
        return task(name, uniqueExecutors.computeIfAbsent(name, k -> Executors.newSingleThreadExecutor()), null, work);
    }

    /** Starts at once, without callbacks; a failure is only logged. */
    public static Task<Void> runTask(String name, Context context, Runnable work) {
        Task<Void> task = task(name, backgroundExecutor, null, callable(work));
        // Null callbacks are allowed here because Task.execute checks each one before calling it.
        task.execute(null, null);
        return task;
    }

    /**
     * Runs the work on the executor and blocks until it has finished; its failure is rethrown.
     */
    public static void runAndWait(Executor executor, Runnable work) throws Exception {
        FutureTask<Void> task = new FutureTask<>(work, null);
        executor.execute(task);
        // get blocks the caller and rethrows a failure wrapped in ExecutionException; called from
        // the only thread of the executor it targets, it would wait forever.
        task.get();
    }
}
