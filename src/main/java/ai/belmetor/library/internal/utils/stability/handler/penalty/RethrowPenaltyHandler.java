/*
 * Penalty handler of type 2 that wraps any exception in a RuntimeException and throws it.
 */
package ai.belmetor.library.internal.utils.stability.handler.penalty;

public class RethrowPenaltyHandler implements PenaltyHandler {

    @Override
    public int getPenaltyType() {
        return 2;
    }

    @Override
    public void handle(Exception exception) {
        throw new RuntimeException(exception);
    }
}
