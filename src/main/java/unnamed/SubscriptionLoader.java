/*
 * Runnable that the PodcastListStore constructor posts to the main looper. Running it registers
 * two forever-observers, each routing one subscription map's values into the matching sorted list.
 */
package unnamed;

import java.util.Map;

/**
 * Re-sorts the ordered podcast lists whenever the subscription maps change.
 */
public class SubscriptionLoader implements Runnable {
    public final PodcastListStore store;

    public SubscriptionLoader(PodcastListStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        // observeForever delivers the current value at once if one is set; a null map reaches
        // updateOrderedSubscribedPodcasts as null, which publishes an empty list.
        store.getAllSubscriptionsLiveData().observeForever(subscriptions -> store.updateOrderedSubscribedPodcasts(subscriptions == null ? null : ((Map) subscriptions).values(), store.allSubscriptions));

        store.getActiveSubscriptionsLiveData().observeForever(subscriptions -> store.updateOrderedSubscribedPodcasts(subscriptions == null ? null : ((Map) subscriptions).values(), store.activeSubscriptions));
    }
}
