/*
 * Holds a mutable string value for an attribute registered under the name CONTACT with default
 * options.
 */
package unnamed;

public class ContactAttribute extends AttributeBase implements MutableValue {
    public ContactAttribute() {
        super("CONTACT", AttributeOptions.defaultOptions());
    }

    public String value;

    @Override
    public final String getValue() {
        return value;
    }

    @Override
    public final void setValue(String str) {
        value = str;
    }
}
