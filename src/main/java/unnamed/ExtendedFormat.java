package unnamed;

/**
 * Marker interface that adds no members to Format2.
 */
public interface ExtendedFormat extends Format2 {

}
