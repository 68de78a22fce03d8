/*
 * Observes the connection LiveData and forces a subscriptions reload on the manager whenever the
 * new state differs from the manager's stored mConnected value.
 */
package unnamed;

import androidx.annotation.NonNull;

public class ConnectionStateListener implements androidx.lifecycle.Observer<Boolean> {
    private final PodcastSubscriptionManager manager;

    public ConnectionStateListener(PodcastSubscriptionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onChanged(Boolean pNewValue) {
        onConnectionChanged(pNewValue);
    }

    public void onConnectionChanged(@NonNull Boolean pConnected) {
        // Comparing first means a repeated state, such as the current value delivered on
        // registration, causes no reload.
        if (manager.mConnected != pConnected) {
            manager.mConnected = pConnected;
            DebugLogger.debug("PodcastGuru", "Connection state changed, reload subscriptions");
            manager.reloadSubscriptions(true);
        }
    }
}
