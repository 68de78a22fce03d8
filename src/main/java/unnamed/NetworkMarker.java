/*
 * Adds no members to WrapperInterface; implementers are marked by the type alone.
 */
package unnamed;

public interface NetworkMarker extends WrapperInterface {
}
