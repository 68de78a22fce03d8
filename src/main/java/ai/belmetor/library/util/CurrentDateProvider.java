/*
 * Gives the current day by truncating the device clock's time to midnight; one shared instance
 * serves DateProvider.
 */
package ai.belmetor.library.util;

import java.util.Calendar;
import java.util.Date;

/**
 * The device clock's current day.
 */
public final class CurrentDateProvider implements DateProvider {
    public static final CurrentDateProvider INSTANCE = new CurrentDateProvider();

    private CurrentDateProvider() {
    }

    @Override
    public Date getCurrentDate() {
        // Calendar.getInstance uses the default time zone, so the result is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
