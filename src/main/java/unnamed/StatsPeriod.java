/*
 * Builds statistics windows from the device's current time, time zone and locale. Open-ended
 * periods end at Long.MAX_VALUE, while each "last" period ends exactly where its matching "this"
 * period starts, so adjacent windows meet with no gap or overlap. getLabel maps each period to a
 * string resource.
 */
package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.R;

import java.util.Calendar;

/**
 * A time window for the listening statistics, [startMillis, endMillis) in local time.
 */
public class StatsPeriod {
    public enum Period {
        ALL_TIME, THIS_WEEK, LAST_WEEK, THIS_MONTH, LAST_MONTH, THIS_YEAR
    }

    public final Period period;
    public final long startMillis;
    public final long endMillis;

    public StatsPeriod(Period period, long startMillis, long endMillis) {
        this.period = period;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    public static StatsPeriod allTime() {
        return new StatsPeriod(Period.ALL_TIME, 0, Long.MAX_VALUE);
    }

    public static StatsPeriod thisWeek() {
        Calendar start = startOfToday();
        // Setting DAY_OF_WEEK to the locale's first day moves back within the current week: on a
        // Wednesday, with Monday as the first day, the start becomes that Monday at 00:00.
        start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
        return new StatsPeriod(Period.THIS_WEEK, start.getTimeInMillis(), Long.MAX_VALUE);
    }

    public static StatsPeriod lastWeek() {
        long end = thisWeek().startMillis;
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(end);
        // Going back one WEEK_OF_YEAR keeps the weekday and the midnight time, giving the first
        // day of the previous week.
        start.add(Calendar.WEEK_OF_YEAR, -1);
        return new StatsPeriod(Period.LAST_WEEK, start.getTimeInMillis(), end);
    }

    public static StatsPeriod thisMonth() {
        Calendar start = startOfToday();
        start.set(Calendar.DAY_OF_MONTH, 1);
        return new StatsPeriod(Period.THIS_MONTH, start.getTimeInMillis(), Long.MAX_VALUE);
    }

    public static StatsPeriod lastMonth() {
        long end = thisMonth().startMillis;
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(end);
        // Subtracting one MONTH from the 1st gives the previous month's 1st: 1 March 00:00 becomes
        // 1 February 00:00.
        start.add(Calendar.MONTH, -1);
        return new StatsPeriod(Period.LAST_MONTH, start.getTimeInMillis(), end);
    }

    public static StatsPeriod thisYear() {
        Calendar start = startOfToday();
        // DAY_OF_YEAR 1 gives 1 January of the current year at 00:00.
        start.set(Calendar.DAY_OF_YEAR, 1);
        return new StatsPeriod(Period.THIS_YEAR, start.getTimeInMillis(), Long.MAX_VALUE);
    }

    /**
     * Zeroes the time fields of the current moment in the default time zone, giving local midnight
     * today.
     */
    private static Calendar startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public Period getPeriod() {
        return period;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public String getLabel(Context context) {
        switch (period) {
            case THIS_WEEK:
                return context.getString(R.string.stats_this_week);
            case LAST_WEEK:
                return context.getString(R.string.stats_last_week);
            case THIS_MONTH:
                return context.getString(R.string.stats_this_month);
            case LAST_MONTH:
                return context.getString(R.string.stats_last_month);
            case THIS_YEAR:
                return context.getString(R.string.stats_this_year);
            default:
                // ALL_TIME and any other value fall through to the all-time label.
                return context.getString(R.string.stats_all_time);
        }
    }
}
