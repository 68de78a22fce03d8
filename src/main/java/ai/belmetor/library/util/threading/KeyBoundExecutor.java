package ai.belmetor.library.util.threading;

import java.util.concurrent.Executor;

/** Runs every task under one key of the ordered executor, so they run one after another. */
public final class KeyBoundExecutor implements Executor {
    private final String key;
    private final OrderedExecutorService orderedExecutor;

    public KeyBoundExecutor(String key, OrderedExecutorService orderedExecutor) {
        this.key = key;
        this.orderedExecutor = orderedExecutor;
    }

    @Override
    public void execute(Runnable runnable) {
        orderedExecutor.execute(key, runnable);
    }
}
