/*
 * Wraps a single ForegroundTracker in one shared INSTANCE, which serves as both the activity
 * counter and the first foreground time provider.
 */
package ai.belmetor.library.tracking;

/** The process-wide counter of started activities, which also keeps the first foreground time. */
public final class ActivityCounterHolder implements ActivityCounter, FirstFGTimeProvider {
    public static final ActivityCounterHolder INSTANCE = new ActivityCounterHolder();
    /**
     * Reached only through this holder's synchronized methods, so increments, decrements and reads
     * never run on it at once.
     */
    private final ForegroundTracker tracker = new ForegroundTracker();

    private ActivityCounterHolder() {
    }

    @Override
    public synchronized int getCount() {
        return tracker.getCount();
    }

    @Override
    public synchronized void increment() {
        tracker.increment();
    }

    @Override
    public synchronized void decrement() {
        tracker.decrement();
    }

    @Override
    public synchronized Long getFirstFGTime() {
        return tracker.getFirstFGTime();
    }
}
