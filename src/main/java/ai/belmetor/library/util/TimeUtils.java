/*
 * Wraps the system clocks and millisecond conversions so callers read time through one place.
 */
package ai.belmetor.library.util;

import java.util.concurrent.TimeUnit;

public final class TimeUtils {

    private TimeUtils() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long nanoTime() {
        return System.nanoTime();
    }

    public static long currentTimeStampMicroSeconds() {
        // Wall-clock milliseconds scaled to microseconds, so the last three digits are always
        // zero.
        return TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis());
    }

    public static long msToUs(long millis) {
        return TimeUnit.MILLISECONDS.toMicros(millis);
    }

    /**
     * Truncates: 1999 ms gives 1; the int cast wraps for values beyond int range.
     */
    public static int millisToSeconds(long millis) {
        return (int) TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    public static boolean hasXHoursPassed(long since, long durationMillis) {
        // True only when more than durationMillis milliseconds have passed since since; with
        // exactly that much time passed it returns false.
        return System.currentTimeMillis() - since > durationMillis;
    }
}
