package unnamed;

/**
 * Marker type; it adds nothing beyond Format2.
 */
public interface Scannable extends Format2 {
}
