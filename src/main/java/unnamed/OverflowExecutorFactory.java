/*
 * Builds the pool that create() hands, as a factory, to IoRejectionHandler for work the shared IO
 * pool rejects.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import kotlin.jvm.functions.Function0;

/**
 * Creates the IO overflow pool: two workers over an unbounded queue; idle workers stop after 60
 * seconds.
 */
public final class OverflowExecutorFactory implements Function0 {
    public static final OverflowExecutorFactory INSTANCE = new OverflowExecutorFactory();

    @Override
    public final ExecutorService invoke() {
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        // Core and maximum size are both 2 and the queue is unbounded, so the pool never grows
        // past two threads and queues every further task.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
            2,
            2,
            60L,
            TimeUnit.SECONDS,
            queue,
            DefaultThreadingService.Companion.createThreadFactory("LCQ-io-overflow"));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
