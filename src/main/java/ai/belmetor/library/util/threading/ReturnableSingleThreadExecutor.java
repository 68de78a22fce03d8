package ai.belmetor.library.util.threading;

import ai.belmetor.library.util.BelmetorSDKLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/** Runs tasks one at a time under one key of the ordered executor; can wait for a task's result. */
public final class ReturnableSingleThreadExecutor implements Executor {
    private final OrderedExecutorService orderedExecutor;
    private final String key;

    ReturnableSingleThreadExecutor(OrderedExecutorService orderedExecutor, String key) {
        this.orderedExecutor = orderedExecutor;
        this.key = key;
    }

    @Override
    public void execute(Runnable runnable) {
        orderedExecutor.execute(key, runnable);
    }

    /** Answers the task's result, or null when it failed or the wait was interrupted. */
    public <T> T executeAndGet(Callable<T> callable) {
        try {
            return orderedExecutor.submit(key, callable).get();
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Task on " + key + " failed: " + e.getMessage());
            return null;
        }
    }
}
