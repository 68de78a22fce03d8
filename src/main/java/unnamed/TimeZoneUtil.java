/*
 * Supplies time zones: UTC by default, or the JVM default zone when or0.b returns exactly "true"
 * for the floating-date property key.
 */
package unnamed;

import java.util.TimeZone;

public abstract class TimeZoneUtil {
    public static final TimeZone UTC = TimeZone.getTimeZone("Etc/UTC");

    public static TimeZone getFloatingTimeZone() {
        if ("true".equals(or0.b("net.fortuna.ical4j.timezone.date.floating"))) {
            return TimeZone.getDefault();
        }
        return getUtcTimeZone();
    }

    public static TimeZone getUtcTimeZone() {
        return UTC;
    }

    public static boolean isUtc(TimeZone timeZone) {
        // IDs Etc/UTC and GMT both count as UTC; a null timeZone throws NullPointerException.
        return "Etc/UTC".equals(timeZone.getID()) || "GMT".equals(timeZone.getID());
    }
}
