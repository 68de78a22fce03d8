/*
 * Holds one TEL property value as a settable string; the constructor passes the TEL name and
 * ItemType factory to AttributeBase.
 */
package unnamed;

/**
 * Phone number (TEL) property.
 */
public class PhoneNumberItem extends AttributeBase implements MutableValue{
    public String number;

    public PhoneNumberItem() {
        super("TEL",ItemType.getFactory());
    }

    @Override
    public final String getNumber() {
        return number;
    }

    @Override
    public final void setNumber(String num) {
        number=num;
    }
}
