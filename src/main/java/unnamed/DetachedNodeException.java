package unnamed;

/**
 * Signals that a Modifier.Node was detached.
 */
public final class DetachedNodeException extends NodeException {

    /**
     * Always carries the same fixed message and no cause.
     */
    public DetachedNodeException() {
        super("The Modifier.Node was detached");
    }
}
