/*
 * Milliseconds in a 24-hour day, 86,400,000; the int product fits without overflow.
 */
package unnamed;

public abstract class TimeConstants {
    public static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
}
