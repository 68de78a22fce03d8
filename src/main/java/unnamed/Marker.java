/*
 * Adds no members; it is BaseMarker under another type name.
 */
package unnamed;

public interface Marker extends BaseMarker {
}
