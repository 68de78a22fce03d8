/*
 * A LOCALITY attribute that holds its value as a plain string, returned and replaced as is.
 */
package unnamed;

public class LocalityProperty extends AttributeBase implements MutableValue {
	public String value;

	public LocalityProperty() {
		super("LOCALITY", ItemType.getDefaultType());
	}

	@Override
	public final String getValue() {
		return this.value;
	}

	@Override
	public final void setValue(final String value) {
		this.value = value;
	}
}
