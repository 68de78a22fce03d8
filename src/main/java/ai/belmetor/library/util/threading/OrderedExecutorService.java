/*
 * Keeps one queue per key; a key's presence in the map means a runner for it is scheduled or
 * running. The first task for an idle key starts a runner on the shared executor, later tasks join
 * that key's queue, and the runner drains the queue one task at a time before removing the key.
 */
package ai.belmetor.library.util.threading;

import ai.belmetor.library.util.BelmetorSDKLogger;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Runs the tasks of one key one after another, in order, on a shared executor; tasks of different
 * keys run in parallel.
 */
public class OrderedExecutorService {
    private final Executor executor;
    /**
     * Guarded by synchronizing on itself; an empty queue still marks its key busy.
     */
    private final Map<String, Queue<Runnable>> queues = new HashMap<>();

    public OrderedExecutorService(Executor executor) {
        this.executor = executor;
    }

    public void execute(String key, Runnable runnable) {
        synchronized (queues) {
            Queue<Runnable> queue = queues.get(key);
            if (queue != null) {
                queue.add(runnable);
                return;
            }
            queues.put(key, new ArrayDeque<>());
        }
        // Submitted outside the lock so a slow executor doesn't block callers of other keys.
        executor.execute(() -> runAll(key, runnable));
    }

    public <T> Future<T> submit(String key, Callable<T> callable) {
        FutureTask<T> task = new FutureTask<>(callable);
        // FutureTask records the callable's result or exception itself, so runAll sees no throw
        // from it.
        execute(key, task);
        return task;
    }

    private void runAll(String key, Runnable first) {
        Runnable next = first;
        while (next != null) {
            try {
                next.run();
            } catch (RuntimeException e) {
                BelmetorSDKLogger.e("BELMETOR-Core", "Task of " + key + " failed: " + e.getMessage(), e);
            }
            synchronized (queues) {
                // Polling and removing happen under the same lock as execute, so a task added in
                // between can't be lost: it is either polled here or, after removal, starts a new
                // runner.
                next = queues.get(key).poll();
                if (next == null) {
                    queues.remove(key);
                }
            }
        }
    }
}
