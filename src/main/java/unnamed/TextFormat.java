package unnamed;

/**
 * Marker type with no members of its own beyond Format2.
 */
public interface TextFormat extends Format2 {
}
