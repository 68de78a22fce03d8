package ai.belmetor.library.util;

import android.content.Context;
import android.text.format.DateUtils;

public final class InstabugDateFormatter {
    private InstabugDateFormatter() {
    }

    // Time only for today's messages, date and time for older ones.
    public static String formatMessageDate(Context context, long dateMillis) {
        int flags = DateUtils.isToday(dateMillis) ? DateUtils.FORMAT_SHOW_TIME
                : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME;
        return DateUtils.formatDateTime(context, dateMillis, flags);
    }

    // Milliseconds since the epoch, which is the same in every time zone.
    public static long getCurrentUTCTimeStampInMiliSeconds() {
        return System.currentTimeMillis();
    }
}
