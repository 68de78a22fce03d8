package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

public final class DateFormatter {
    private DateFormatter() {
    }

    // Seconds since the epoch, shown as a date in the user's format.
    public static String format(Context context, long seconds) {
        return DateUtils.formatDateTime(context, seconds * 1000, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }
}
