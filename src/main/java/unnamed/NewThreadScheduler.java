/*
 * A Scheduler whose workers are built by a ThreadFactory, which defaults to a named factory whose
 * priority is read once from a system property.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NewThreadScheduler extends Scheduler {

    public static final NamedThreadFactory defaultThreadFactory;

    public final ThreadFactory threadFactory;

    static {
        // Clamps the property to 1..10, with 5 when it is unset: 20 gives 10 and 0 gives 1.
        int priority = Math.max(1, Math.min(10, Integer.getInteger("rx2.newthread-priority", 5).intValue()));
        defaultThreadFactory = new NamedThreadFactory("RxNewThreadScheduler", priority);
    }

    public NewThreadScheduler(ThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

    public NewThreadScheduler() {
        this(defaultThreadFactory);
    }

    @Override
    public Scheduler.Worker createWorker() {
        return new ScheduledTaskExecutor(this.threadFactory);
    }
}
