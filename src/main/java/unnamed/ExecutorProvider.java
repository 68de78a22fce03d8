package unnamed;

import java.util.concurrent.Executor;

/**
 * Supplies the lazily created executor in ListenerRegistry3 from the shared core executors.
 */
public final class ExecutorProvider extends BaseLambda implements Producer {
    public static final ExecutorProvider INSTANCE = new ExecutorProvider();

    public ExecutorProvider() {
        super(0);
    }

    @Override
    public final Executor invoke() {
        return CoreExecutors.INSTANCE.getExecutor();
    }
}
