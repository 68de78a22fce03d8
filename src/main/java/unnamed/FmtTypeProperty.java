/*
 * FMTTYPE parameter whose value is normalized by StringUtils3 once, in the constructor, and
 * returned as stored.
 */
package unnamed;

public class FmtTypeProperty extends ValueEnum {
	public String value;

	public FmtTypeProperty(String value) {
		super("FMTTYPE", TypeRegistry.defaultFactory());
		this.value = StringUtils3.normalize(value);
	}

	@Override
	public final String getValue() {
		return this.value;
	}
}
