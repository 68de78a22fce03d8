/*
 * A Date subclass that carries its own DateFormat and style. The stored time goes through
 * DateUtils2.adjust on construction and on every setTime, and toString renders it with that
 * format. Parsing leniency follows the ical4j.parsing.relaxed system property.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class FormattedDate extends Date {

    public DateFormat dateFormat;
    public DateFormat gmtFormatter;
    public int style;

    public FormattedDate(String pattern, int style, TimeZone timezone) {
        this(DateUtils2.currentTime(), pattern, style, timezone);
    }

    public FormattedDate(long time, String pattern, int style, TimeZone timezone) {
        super(DateUtils2.adjust(time, style, timezone));
        this.dateFormat = DateFormats.forPattern(pattern);
        dateFormat.setTimeZone(timezone);
        dateFormat.setLenient(SystemProps.isEnabled("ical4j.parsing.relaxed"));
        this.style = style;
    }

    public final DateFormat getDateFormat() {
        return dateFormat;
    }

    @Override
    public void setTime(long date) {
        // Before dateFormat is assigned there is no zone to adjust with, so the time is stored as
        // given.
        if (this.dateFormat != null) {
            super.setTime(DateUtils2.adjust(date, style, dateFormat.getTimeZone()));
        } else {
            super.setTime(date);
        }
    }

    @Override
    public String toString() {
        // Outside UtcZone the time is shifted by the zone offset and printed through a GMT copy of the format
        if (!(dateFormat.getTimeZone() instanceof UtcZone)) {
            if (gmtFormatter == null) {
                gmtFormatter = (DateFormat) dateFormat.clone();
                gmtFormatter.setTimeZone(TimeZone.getTimeZone("Etc/GMT"));
            }

            // Daylight savings are added only when both this instant and the millisecond before it
            // are in daylight time. For example, a zone with a raw offset of +1h and 1h of savings
            // prints summer instants 2h ahead, but the exact switch-over instant only 1h ahead.
            if (dateFormat.getTimeZone().inDaylightTime(this)
                    && dateFormat.getTimeZone().inDaylightTime(new Date(getTime() - 1))) {
                return gmtFormatter.format(
                        new Date(getTime() + dateFormat.getTimeZone().getRawOffset()
                                + dateFormat.getTimeZone().getDSTSavings()));
            } else {
                return gmtFormatter.format(
                        new Date(getTime() + dateFormat.getTimeZone().getRawOffset()));
            }
        }
        return dateFormat.format(this);
    }
}
