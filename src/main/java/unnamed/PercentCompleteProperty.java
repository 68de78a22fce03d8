/*
 * Attribute named PERCENT-COMPLETE that holds an integer percent, written out as a decimal string
 * and read back with Integer.parseInt.
 */
package unnamed;

public class PercentCompleteProperty extends AttributeBase {
	public int percent;

	public PercentCompleteProperty() {
		super("PERCENT-COMPLETE", ItemType.getDefault());
	}

	public final int getPercent() {
		return this.percent;
	}

	@Override
	public final String formatValue() {
		return String.valueOf(this.getPercent());
	}

	@Override
	public final void parseValue(String value) {
		// Text that is not a number throws NumberFormatException and leaves the old value in
		// place.
		percent = Integer.parseInt(value);
	}
}
