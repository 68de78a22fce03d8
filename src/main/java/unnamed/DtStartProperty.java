/*
 * Date-time property fixed to the DTSTART name and the date-time item type.
 */
package unnamed;

/**
 * Property for DTSTART
 */
public class DtStartProperty extends DateTimeProperty {

    public DtStartProperty() {
        super("DTSTART", ItemType.getDateTimeType());
    }
}
