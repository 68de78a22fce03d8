package unnamed;

import java.util.concurrent.Executor;

/**
 * Executor that runs jobs on the calling thread.
 */
public final class DirectExecutor implements Executor {

    public static final DirectExecutor instance = new DirectExecutor();

    @Override
    public void execute(Runnable jobToExecute) {
        // Runs synchronously; anything the job throws reaches the caller of execute.
        jobToExecute.run();
    }
}
