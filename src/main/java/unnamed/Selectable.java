package unnamed;

/**
 * Adds nothing to Format2.
 */
public interface Selectable extends Format2 {
}
