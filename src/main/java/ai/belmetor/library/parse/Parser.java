package ai.belmetor.library.parse;

/**
 * A function that parses from {@code Source} instance to {@code Target} object
 */
public interface Parser<Source, Target> {
    /**
     * Converts one source value into a target. Null handling is left to each implementation.
     */
    Target parse(Source from);
}
