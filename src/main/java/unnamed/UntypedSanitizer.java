/*
 * Single-method interface that takes an Object and returns an Object, so it can be implemented
 * with a lambda.
 */
package unnamed;

public interface UntypedSanitizer {
    Object sanitize(Object value);
}
