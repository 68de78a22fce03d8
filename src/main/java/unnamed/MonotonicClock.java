/*
 * Zero-argument function returning System.nanoTime in whole milliseconds, meaningful only as a
 * difference between readings.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MonotonicClock extends Lambda implements Function0 {
  public static final MonotonicClock INSTANCE = new MonotonicClock();

  public MonotonicClock() { super(0); }

  // Current monotonic time in milliseconds.
  @Override
  public final Long invoke() { return System.nanoTime() / 1000000L; }
}
