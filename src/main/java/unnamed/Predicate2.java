/*
 * Tests a value with accept and an error with acceptError; each returns a boolean.
 */
package unnamed;

public interface Predicate2 extends PredicateBase {
    boolean acceptError(Throwable th);

    boolean accept(Object obj);
}
