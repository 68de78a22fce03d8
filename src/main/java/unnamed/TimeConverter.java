package unnamed;

/**
 * Converts in both directions, with microseconds on one side.
 */
public interface TimeConverter {
    long fromMicros(final long value);
    long toMicros(final long microRate);
}
