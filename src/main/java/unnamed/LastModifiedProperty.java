/*
 * iCalendar property named LAST-MODIFIED, using the shared ItemType instance.
 */
package unnamed;

public class LastModifiedProperty extends ICalProperty {
    public LastModifiedProperty() {
        super("LAST-MODIFIED", ItemType.getInstance());
    }
}
