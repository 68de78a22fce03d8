/*
 * ValueEnum named "VVENUE" whose value is the venue id after StringUtils3.normalize.
 */
package unnamed;

public class VenueQuery extends ValueEnum {
    public String value;

    public VenueQuery(String venueId) {
        super("VVENUE", TypeRegistry.instance());

        value = StringUtils3.normalize(venueId);
    }

    @Override
    public final String getValue() {
        return value;
    }
}
