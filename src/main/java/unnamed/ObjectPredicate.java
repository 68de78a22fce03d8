/*
 * Boolean test over a single object value.
 */
package unnamed;

public interface ObjectPredicate {
    public boolean test(Object value);
}
