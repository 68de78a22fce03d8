/*
 * Formats a date with the given SimpleDateFormat pattern in English; if the formatter cannot be
 * built, for example from an invalid pattern, the date is formatted as dd-MM-yyyy.
 */
package ai.belmetor.library.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DateFormatter {
    public static final String format(final Date date, final String format) {
        DateFormat df;
        try {
            df = new SimpleDateFormat(format, Locale.ENGLISH);
        } catch (Exception e) {
            df = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        }
        return df.format(date);
    }
}
