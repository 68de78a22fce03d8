package unnamed;

/**
 * Implementations expose getStart(), getEndInclusive() and isEmpty(), with both bounds typed as Comparable.
 */
public interface ComparableClosedRange {
    Comparable getEndInclusive();

    Comparable getStart();

    boolean isEmpty();
}
