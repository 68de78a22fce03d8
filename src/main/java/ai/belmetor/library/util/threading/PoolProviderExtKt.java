package ai.belmetor.library.util.threading;

import java.util.concurrent.TimeUnit;

public final class PoolProviderExtKt {
    private PoolProviderExtKt() {
    }

    /**
     * Runs the task once, on the provider's scheduled executor, after delayMs milliseconds.
     */
    public static void executeDelayed(PoolProvider poolProvider, long delayMs, Runnable task) {
        poolProvider.getScheduledExecutor().schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }
}
