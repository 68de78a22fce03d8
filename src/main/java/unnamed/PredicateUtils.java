/*
 * Applies a predicate to a range's value, failing fast on either null argument.
 */
package unnamed;

public abstract class PredicateUtils {
    public static final boolean matches(ObjectPredicate predicate, ValueRange range) {
        predicate.getClass();
        range.getClass();
        return predicate.test(range.getValue());
    }
}
