package unnamed;

/**
 * Declares no members of its own; everything comes from Format2.
 */
public interface EnumCollectionType extends Format2 {
}
