/*
 * Holds two int values by passing them unchanged to DimensionBase.
 */
package unnamed;

public final class DimensionPair extends DimensionBase implements DimensionMarker {
    public DimensionPair(int first, int second) {
        super(first,second);
    }
}
