package unnamed;

/**
 * A {@link Listener} implementation that adds no behaviour of its own.
 */
public final class NoOpListener implements Listener {
}
