/*
 * Runs submitted tasks one after another on a shared executor, using a queue and a pending
 * counter. execute enqueues a task and starts drainNext only when nothing was pending. Each task's
 * wrapper then decrements the counter and starts the next queued task while any remain.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class SerialDispatcher implements RunnableDispatcher {
    public final ExecutorService executor;
    public final Logger3 logger;
    public final AtomicBoolean shutdown;
    public final TaskQueue queue;
    public final String tag;
    /**
     * Counts tasks queued or running; moving it up from zero is what starts a drain.
     */
    private final AtomicInteger pending = new AtomicInteger();

    public SerialDispatcher(ExecutorService executor, Logger3 logger, AtomicBoolean shutdown, TaskQueue queue, String tag) {
        if (executor == null) throw new NullPointerException();
        if (logger == null) throw new NullPointerException();
        if (shutdown == null) throw new NullPointerException();
        if (queue == null) throw new NullPointerException();
        if (tag == null) throw new NullPointerException();
        this.executor = executor;
        this.logger = logger;
        this.shutdown = shutdown;
        this.queue = queue;
        this.tag = tag;
    }

    @Override
    public void execute(Runnable task) {
        if (task == null) throw new NullPointerException();
        if (shutdown.get()) {
            logger.log("LCQ-Core", "Dispatcher is shut down, task dropped");
            return;
        }
        // A task the queue refuses is dropped without touching the counter.
        if (!queue.offer(task)) return;
        if (pending.getAndIncrement() == 0) drainNext();
    }

    private final void scheduleRunnable(Runnable task) {
        Runnable current = task;
        while (current != null) {
            final Runnable r = current;
            Runnable wrapper = new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        // Runs in finally so the chain continues even when the task throws.
                        if (pending.decrementAndGet() > 0) SerialDispatcher.this.drainNext();
                    }
                }
            };
            try {
                executor.execute(RunnableWrappers.wrap(wrapper, logger));
                return;
            } catch (RejectedExecutionException e) {
                // Rejected tasks are skipped and the next queued one is tried instead
                logger.log("LCQ-Core", this.tag);
                // Releases the rejected task's slot. For example, pending 2 becomes 1 and the next
                // task is polled, while pending 1 becomes 0 and the loop ends.
                current = pending.decrementAndGet() > 0 ? (Runnable) queue.poll() : null;
            }
        }
    }

    public final void drainNext() {
        Runnable next = (Runnable) queue.poll();
        if (next == null) return;
        scheduleRunnable(next);
    }
}
