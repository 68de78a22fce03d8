package unnamed;

/**
 * Static helper whose throwIllegalState never returns normally.
 */
public final class IllegalStates {

    /**
     * Raises an IllegalStateException with the message built from the specified messagePrefix and found.
     */
    public static void throwIllegalState(String messagePrefix, Object found) {
        throw new IllegalStateException(messagePrefix + found);
    }
}
