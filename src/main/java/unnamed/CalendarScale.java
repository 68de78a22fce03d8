/*
 * Holds the text value of the CALSCALE property, built on AttributeBase with the ICalParameters
 * factory. A nested constant subclass backs the shared GREGORIAN instance and rejects changes made
 * through setValue.
 */
package unnamed;

public class CalendarScale extends AttributeBase {

    public static final class ConstantScale extends CalendarScale {
        public ConstantScale(String value) {
            super(new PropertyParameters(true), value);
        }

        @Override
        public void setValue(String value) {
            throw new UnsupportedOperationException("Cannot modify constant instances");
        }
    }

    /**
     * Shared instance whose setValue throws UnsupportedOperationException.
     */
    public static final CalendarScale GREGORIAN = new ConstantScale("GREGORIAN");

    public String value;

    public CalendarScale() {
        super("CALSCALE", ICalParameters.getFactory());
    }

    public CalendarScale(PropertyParameters propertyParameters, String value) {
        super("CALSCALE", propertyParameters, ICalParameters.getFactory());
        this.value = value;
    }

    @Override
    public final String getValue() {
        return value;
    }

    @Override
    public void setValue(String value2) {
        value = value2;
    }
}
