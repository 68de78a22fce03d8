/*
 * Creates threads named DownloadThread-1, DownloadThread-2 and so on from a counter shared by this
 * factory.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names download threads and gives them the given priority.
 */
public class DownloadThreadFactory implements ThreadFactory {
    private final int priority;
    private final AtomicInteger count = new AtomicInteger();

    public DownloadThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "DownloadThread-" + count.incrementAndGet());
        // Clamps the priority into Thread's range, since setPriority throws
        // IllegalArgumentException outside it; 20 becomes MAX_PRIORITY (10) and 0 becomes
        // MIN_PRIORITY (1).
        thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
        return thread;
    }
}
