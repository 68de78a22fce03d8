/*
 * Date-time property named RECURRENCE-ID, created with default factories and a new value.
 */
package unnamed;

public class RecurrenceIdProperty
        extends DateTimeProperty {

    public RecurrenceIdProperty() {
        super("RECURRENCE-ID", PropertyFactories.getDefault());
        setValue(new DateTimeValueImpl());
    }

}
