/*
 * Gives the SDK one shared set of thread pools: a cached pool of daemon I/O threads, an ordered
 * executor built on that pool that runs tasks with the same key one after another, a single daemon
 * scheduler thread, and a Handler on the main looper. The static helpers reach these through a
 * singleton that is created on first use. The main-thread helpers post to the looper's queue, so
 * the work runs on a later turn of the main loop, even when it is posted from the main thread.
 */
package ai.belmetor.library.util.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;

public final class PoolProvider {
    private static volatile PoolProvider instance;
    /**
     * Threads are created on demand and reused while idle; they are daemon threads, so they never
     * keep the process alive on their own.
     */
    private final ExecutorService ioExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "belmetor-io");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed tasks share the I/O threads rather than getting threads of their own.
     */
    private final OrderedExecutorService orderedExecutor = new OrderedExecutorService(ioExecutor);
    private final ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "belmetor-scheduled");
        thread.setDaemon(true);
        return thread;
    });

    private PoolProvider() {
    }

    public static PoolProvider getInstance() {
        if (instance == null) {
            // The volatile field and the second null check under the lock make concurrent first
            // calls agree on one instance.
            synchronized (PoolProvider.class) {
                if (instance == null) {
                    instance = new PoolProvider();
                }
            }
        }
        return instance;
    }

    public Executor getIOExecutor() {
        return ioExecutor;
    }

    public OrderedExecutorService getOrderedExecutor() {
        return orderedExecutor;
    }

    public ScheduledExecutorService getScheduledExecutor() {
        return scheduledExecutor;
    }

    public Executor getMainExecutor() {
        // Each call builds a new Executor whose execute posts the runnable to the main looper's
        // queue.
        return getInstance().mainHandler::post;
    }

    public static void postOrderedIOTask(String key, Runnable runnable) {
        getInstance().orderedExecutor.execute(key, runnable);
    }

    public static <T> Future<T> submitOrderedIOTask(String key, Callable<T> callable) {
        return getInstance().orderedExecutor.submit(key, callable);
    }

    public static <T> Future<T> submitIOTask(Callable<T> callable) {
        return getInstance().ioExecutor.submit(callable);
    }

    public static void postDelayedTask(Runnable runnable, long delayMillis) {
        getInstance().mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void postIOTask(Runnable runnable) {
        getInstance().ioExecutor.execute(runnable);
    }

    public static ReturnableSingleThreadExecutor getSingleThreadExecutor(String name) {
        // Each call returns a new wrapper, but wrappers with the same name share one key, so every
        // getSharedPrefExecutor result, for example, runs its tasks in turn with the others.
        return new ReturnableSingleThreadExecutor(getInstance().orderedExecutor, name);
    }

    public static ReturnableSingleThreadExecutor getSharedPrefExecutor() {
        return getSingleThreadExecutor("shared-pref-executor");
    }

    // Session (v3) work runs one task at a time, in the order it was posted.
    public static Executor getSessionExecutor() {
        return getSingleThreadExecutor("session-executor");
    }

    public static Executor getFeaturesFlagsCheckerExecutor() {
        return getSingleThreadExecutor("features-flags-checker-executor");
    }

    public static void postMainThreadTask(Runnable runnable) {
        getInstance().mainHandler.post(runnable);
    }

    public static <T> Future<T> submitMainThreadTask(Callable<T> callable) {
        // The FutureTask runs the callable when the main looper reaches it; get() blocks until
        // then, and an exception thrown by the callable comes back wrapped in an
        // ExecutionException.
        FutureTask<T> task = new FutureTask<>(callable);
        postMainThreadTask(task);
        return task;
    }
}
