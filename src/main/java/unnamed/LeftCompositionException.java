/*
 * Exception reporting that a coroutine scope has left the composition.
 */
package unnamed;

public final class LeftCompositionException extends ScopeCancellationException {
    public LeftCompositionException() {
        super("The coroutine scope left the composition");
    }
}
