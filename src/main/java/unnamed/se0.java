package unnamed;

/**
 * Implementations expose getStart(), b() and isEmpty(), with both bounds typed as Comparable.
 */
public interface se0 {
    Comparable b();

    Comparable getStart();

    boolean isEmpty();
}
