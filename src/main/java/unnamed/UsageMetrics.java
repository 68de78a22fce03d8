package unnamed;

/**
 * Counts updates and true/false events, and records the time of the last update.
 */
public final class UsageMetrics {
  public interface Factory2 {
    UsageMetrics create();
  }

  public static final Factory2 FACTORY = () -> new UsageMetrics(Clock4.DEFAULT);

  /** Total number of updates. */
  public final LongCounter updateCounter = LongCounters.create();
  public final LongCounter trueCounter = LongCounters.create();
  public final LongCounter falseCounter = LongCounters.create();
  /** Used to record the last time we saw an update. */
  public final Clock4 clock;
  /** Last time an update arrived. */
  public volatile long lastUpdateTime;

  public UsageMetrics(Clock4 clock) {
    this.clock = clock;
  }

  /** Counts a true or a false event. */
  public void recordEvent(boolean value) {
    // Only the true or false counter changes; updateCounter and lastUpdateTime are left alone.
    if (value) {
      trueCounter.add(1L);
    } else {
      falseCounter.add(1L);
    }
  }

  public void markUpdate() {
    updateCounter.add(1L);
    // Volatile write, so readers on other threads see the latest stamp without locking.
    lastUpdateTime = clock.now();
  }
}
