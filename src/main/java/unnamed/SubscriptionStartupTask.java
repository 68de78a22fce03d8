/*
 * When connected, checks whether at least a week has passed since the time
 * subscribeAllForRealtimeUpdates last saved and, if so, asks the manager to subscribe every
 * podcast to realtime updates again.
 */
package unnamed;

public class SubscriptionStartupTask implements Runnable {
    private final PodcastSubscriptionManager manager;

    public SubscriptionStartupTask(PodcastSubscriptionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (!ConnectionStateRepository.getInstance().isConnected()) {
            return;
        }

        long lastSubscribeTime = Prefs.getLong(manager.context, "PodcastRepository.podping_last_subscribe_time");
        // The threshold below is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in an int.
        long delta = System.currentTimeMillis() - lastSubscribeTime;

        // Resubscribe to realtime updates once a week.
        if (delta >= 7 * 24 * 60 * 60 * 1000) {
            manager.subscribeAllForRealtimeUpdates();
        }
    }
}
