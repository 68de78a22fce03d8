/*
 * EXRULE attribute whose value is a Recurrence: it starts as DAILY with 1, parseValue replaces it
 * from text, and toRuleString prints it back.
 */
package unnamed;

public class ExDateRule extends AttributeBase {
	public Recurrence frequency;

	public ExDateRule() {
		super("EXRULE", ItemType.factory());
		this.frequency = new Recurrence("DAILY", 1);
	}

	@Override
	public final String toRuleString() {
		return this.getFrequency().toString();
	}

	@Override
	public final void parseValue(String value) {
		this.frequency = new Recurrence(value);
	}

	public final Recurrence getFrequency() {
		return this.frequency;
	}
}
