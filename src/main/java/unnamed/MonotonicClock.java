package unnamed;

/**
 * System.nanoTime has an arbitrary origin, so only differences between readings are meaningful.
 */
public final class MonotonicClock extends LambdaBase implements Producer {
  public static final MonotonicClock INSTANCE = new MonotonicClock();

  public MonotonicClock() { super(0); }

  // Current monotonic time in milliseconds.
  @Override
  public final Long invoke() { return System.nanoTime() / 1000000L; }
}
