/*
 * Boolean test taking two long values.
 */
package unnamed;

public interface LongPairPredicate {
    public boolean test(long first, long second);
}
