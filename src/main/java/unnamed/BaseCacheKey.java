package unnamed;

/**
 * Abstract subtype of hv7 that adds no members of its own.
 */
public abstract class BaseCacheKey extends hv7 {
}
