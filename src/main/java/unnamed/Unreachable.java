package unnamed;

import kotlin.NoWhenBranchMatchedException;

/**
 * Marks a branch that no value should reach, such as the else of a switch over a closed set of
 * subclasses or constants.
 */
public final class Unreachable {
    private Unreachable() {
    }

    /**
     * Always throws and never returns normally.
     */
    public static void fail() {
        throw new NoWhenBranchMatchedException();
    }
}
