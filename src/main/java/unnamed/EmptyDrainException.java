package unnamed;

/**
 * Signals that a drain produced no segments even though hasData said there was data.
 */
public final class EmptyDrainException extends Exception {
    public EmptyDrainException() {
        super("Drain emitted zero segments after hasData pre-check");
    }
}
