/*
 * Declares a range over Comparable values, with a two-value contains test and its own isEmpty.
 */
package unnamed;

public abstract interface ComparableRange extends ClosedRange {
  public abstract boolean contains(Comparable value, Comparable other);

  @Override
  boolean isEmpty();
}
