package unnamed;

/**
 * Hears when the first cloud sync of the subscriptions has completed.
 */
public interface ProgressTracker {
    void onSubscriptionsSynced(int count);
}
