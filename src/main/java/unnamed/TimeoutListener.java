package unnamed;

/**
 * Told when a player's buffering or prepare timeout runs out.
 */
public interface TimeoutListener {

    /**
     * Called when the timeout runs out.
     */
    void onTimeout();
}
