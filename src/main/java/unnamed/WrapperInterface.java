/*
 * Adds no members of its own beyond those of IteratorMarker.
 */
package unnamed;

public interface WrapperInterface extends IteratorMarker {
}
