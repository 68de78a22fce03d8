/*
 * Time zone component fixed to the DAYLIGHT name, built from the given calendar parameters.
 */
package unnamed;

public class DaylightTime extends TimeZoneBase {
    public DaylightTime(CalendarParameters calendarParameters) {
        super("DAYLIGHT", calendarParameters);
    }
}
