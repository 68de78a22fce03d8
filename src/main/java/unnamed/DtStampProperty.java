/*
 * Date property bound to the DTSTAMP name, built with ItemType's default factory.
 */
package unnamed;

public class DtStampProperty extends DateProperty2 {
	public DtStampProperty() {
		super("DTSTAMP", ItemType.defaultFactory());
	}
}
