/*
 * Keeps sorted lists of subscribed podcasts. Subclasses supply the raw subscription maps as
 * LiveData. SubscriptionLoader, posted from the constructor, observes those maps and feeds their
 * values into updateOrderedSubscribedPodcasts. That method copies the values, sorts them on a
 * background executor in the user's chosen order, and publishes the result to activeSubscriptions
 * or allSubscriptions. refreshOrderedLists repeats this from the maps' current values.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Stores podcast information.
 */
public abstract class PodcastListStore {
    /**
     * A single static single-thread executor is shared by every store, so sort jobs run one at a
     * time in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final Context context;
    public final androidx.lifecycle.MutableLiveData activeSubscriptions = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MutableLiveData allSubscriptions = new androidx.lifecycle.MutableLiveData();

    public PodcastListStore(Context context) {
        // Stores the application context, which lives as long as the process, rather than the
        // context the caller passed.
        this.context = context.getApplicationContext();
        // Posting delays observer setup until this constructor and the subclass constructor have
        // finished, so the abstract LiveData getters are never called on a half-built object. It
        // also runs observeForever on the main thread, which LiveData requires.
        new Handler(Looper.getMainLooper()).post(new SubscriptionLoader(this));
    }

    public final List sortBySetting(List podcastList) {
        // The setting is read on every call, so a changed sort order takes effect at the next
        // refresh.
        PodcastSettings settings = AppComponents.getInstance().getSettings(context);
        PodcastSettings.PodcastSortOrder order = settings.getPodcastSortOrder();
        if (order == PodcastSettings.PodcastSortOrder.ALPHABETICAL) {
            sortAlphabetically(podcastList);
        } else if (order == PodcastSettings.PodcastSortOrder.MOST_LISTENED) {
            sortByMostListened(podcastList);
        } else if (order == PodcastSettings.PodcastSortOrder.NEWEST_FIRST) {
            sortByNewest(podcastList);
        } else if (order == PodcastSettings.PodcastSortOrder.USER_CUSTOM) {
            // Example: a saved order [k2, k1] maps k2 to 0 and k1 to 1, so k2 sorts first; a key
            // listed twice keeps its later index because put overwrites.
            String[] customSortOrder = settings.getPodcastOrder();
            Map customPositions = new HashMap(customSortOrder.length);
            for (int i = 0; i < customSortOrder.length; i++) {
                customPositions.put(customSortOrder[i], i);
            }
            // Podcasts missing from the saved order go last
            podcastList.sort((Comparator<Podcast>) (podcast1, podcast2) -> {
                Integer pos1 = (Integer) customPositions.get(podcast1.getKey());
                Integer pos2 = (Integer) customPositions.get(podcast2.getKey());
                // Podcasts with no saved position compare equal to each other, and because
                // List.sort is stable they keep their incoming relative order.
                return Comparator.nullsLast(Integer::compare).compare(pos1, pos2);
            });
        } else {
            // Covers any order not handled above, including null, with the most-listened
            // comparator.
            sortByMostListened(podcastList);
        }
        return podcastList;
    }

    public final void sortAlphabetically(List podcasts) {
        podcasts.sort(alphabeticalComparator);
    }

    /**
     * Compares owner strings, not titles, after normalizeTitle; a null owner becomes an empty
     * string and so sorts before any non-empty name.
     */
    public final Comparator alphabeticalComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareTitles((Podcast) o1, (Podcast) o2);
        }

        public int compareTitles(Podcast podcast1, Podcast podcast2) {
            String s1 = normalizeTitle(podcast1.getOwner());
            String s2 = normalizeTitle(podcast2.getOwner());

            return s1.compareTo(s2);
        }

        // Lower-cases the title and drops a leading article
        public final String normalizeTitle(String title) {
            if (title == null) {
                return "";
            } else {
                title = title.trim().toLowerCase();
            }
            // Example: "  The Daily  " becomes "the daily" after trim and lower-casing, then
            // "daily". A bare "an" or "Anthem" stays as it is because the article must be followed
            // by a space.
            if (title.startsWith("the ")) {
                return title.substring(4).trim();
            } else if (title.startsWith("a ")) {
                return title.substring(2).trim();
            } else if (title.startsWith("an ")) {
                return title.substring(3).trim();
            } else {
                return title;
            }
        }
    };

    public final void sortByNewest(List podcasts) {
        // Publication timestamps are fetched once per sort and looked up by Podcast.getKey.
        Map latestPubDates = PodcastDbUtil.getLatestPubDates(context);
        podcasts.sort(new NewestFirstComparator(latestPubDates));
    }

    public static class NewestFirstComparator implements Comparator {
        public final Map timestamps;

        public NewestFirstComparator(Map timestamps) {
            this.timestamps = timestamps;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareByPubDate((Podcast) o1, (Podcast) o2);
        }

        public int compareByPubDate(Podcast podcast1, Podcast podcast2) {
            Long ts1 = (Long) timestamps.get(podcast1.getKey());
            Long ts2 = (Long) timestamps.get(podcast2.getKey());
            // A podcast with no entry counts as timestamp 0, so it lands after every podcast with
            // a positive timestamp; comparing ts2 to ts1 puts the newest first.
            if (ts1 == null) {
                ts1 = 0L;
            }
            if (ts2 == null) {
                ts2 = 0L;
            }
            return ts2.compareTo(ts1);
        }
    }

    // Higher values first
    public final Comparator mostListenedComparator = (Comparator<Podcast>) (podcast1, podcast2) -> {
        // Orders by getLastFetch, not by any listen count; ties return 0, so List.sort leaves
        // their order unchanged.
        if (podcast1.getLastFetch() < podcast2.getLastFetch()) {
            return 1;
        } else if (podcast1.getLastFetch() > podcast2.getLastFetch()) {
            return -1;
        } else {
            return 0;
        }
    };

    public final void sortByMostListened(List podcasts) {
        podcasts.sort(mostListenedComparator);
    }

    public final void updateOrderedSubscribedPodcasts(Collection podcasts, androidx.lifecycle.MutableLiveData destination) {
        // Copying into a fresh ArrayList lets the background sort reorder it without touching the
        // caller's collection; a null collection becomes an empty list that is still published.
        List podcastList = new ArrayList(podcasts == null ? Collections.emptyList() : podcasts);
        // The list name only labels the log line; any destination other than activeSubscriptions
        // is logged as "all".
        String listName = destination == activeSubscriptions ? "active" : "all";
        DebugLogger.debug("PodcastGuru", "Updating ordered " + listName + " subscribed podcasts: " + podcastList.size());
        // On success the sorted list is set on destination; on failure the error is only logged,
        // and destination keeps its previous value. LiveData.setValue is only allowed on the main
        // thread, so this relies on then delivering its result there.
        AsyncLoader.execute("updateOrderedSubscribedPodcasts", context, executor, new Callable() {
            @Override
            public List call() {
                return sortBySetting(podcastList);
            }
        }).then(results -> destination.setValue(results), error -> DebugLogger.error("PodcastGuru", "Error updating ordered subscribed podcasts", (Throwable) error));
    }

    public abstract androidx.lifecycle.LiveData getAllSubscriptionsLiveData();

    public abstract androidx.lifecycle.LiveData getActiveSubscriptionsLiveData();

    public abstract void update(final Podcast podcast);

    public abstract void savePodcastMetadata(final Podcast podcast);

    public abstract List getSubscribedPodcasts();

    public void refreshOrderedLists() {
        // A map that has not loaded yet is passed as null and publishes an empty list.
        Map all = (Map) getAllSubscriptionsLiveData().getValue();
        updateOrderedSubscribedPodcasts(all == null ? null : all.values(), allSubscriptions);
        Map active = (Map) getActiveSubscriptionsLiveData().getValue();
        updateOrderedSubscribedPodcasts(active == null ? null : active.values(), activeSubscriptions);
    }

    public boolean isSubscribed(String podcastUrl) {
        Map allSubscribed = (Map) Subscriptions.valueOf(getAllSubscriptionsLiveData());
        // Treats podcastUrl as a key of the all-subscriptions map; a missing map and a key mapped
        // to null both count as not subscribed.
        return allSubscribed != null && allSubscribed.get(podcastUrl) != null;
    }

    /**
     * Returns the sorted list, not the unsorted map from getActiveSubscriptionsLiveData.
     */
    public androidx.lifecycle.LiveData getActiveLiveList() {
        return activeSubscriptions;
    }

    public androidx.lifecycle.LiveData getAllLiveList() {
        return allSubscriptions;
    }

    public List getAllPodcastsList() {
        return (List) Subscriptions.valueOf(getAllLiveList());
    }

    public abstract void loadPodcastForEpisode(String episodeId, Cancelable cancelable,
                                          Consumer<DbResult<Podcast>> consumer);

    public abstract void loadPodcast(String podcastId, Cancelable cancelable,
                                     Consumer<DbResult<Podcast>> consumer);

    public abstract void loadPodcastByFeedId(String feedId, Cancelable cancelable,
                                       Callbacks.SuccessCallback<Podcast> successCallback,
                                       Callbacks.ErrorCallback errorCallback);

    public abstract void loadPodcastByFeedUrl(String feedUrl, Cancelable cancelable,
                                       Callbacks.SuccessCallback<Podcast> successCallback,
                                       Callbacks.ErrorCallback errorCallback);

    public abstract void unsubscribePodcasts(List<Podcast> podcasts, Cancelable cancelable,
                                       Consumer<Exception> consumer);

    public abstract void unsubscribe(Podcast podcast, final Cancelable cancelable,
                                             Consumer<Exception> consumer);

    public abstract void subscribe(final Podcast podcast, EpisodeBatch episodeBatch,
                                   final Cancelable cancelable, Consumer<? super Exception> consumer);

    public abstract Podcast getPodcast(String podcastId);

    public void savePodcast(Podcast podcast, Runnable onSaved) {
        // Wraps the podcast in a one-element list and reuses savePodcasts' background work and
        // callback.
        savePodcasts(Collections.singletonList(podcast), onSaved);
    }

    /** Adds the podcasts that are not stored yet; onSaved (may be null) runs once all are written. */
    public void savePodcasts(List<Podcast> podcasts, Runnable onSaved) {
        AsyncLoader.execute("db_save_podcasts_if_missing", context, () -> {
            for (Podcast podcast : podcasts) {
                PodcastDbUtil.addPodcastIfMissing(context, podcast);
            }
        }).then(unused -> {
            if (onSaved != null) {
                onSaved.run();
            }
        }, error -> DebugLogger.error("PodcastGuru", "Error adding podcasts to db", error));
    }

    public abstract void incrementPodcastScore(final String podcastId, Runnable onComplete);

    public abstract void loadAllPodcasts(Consumer<DbResult<List<Podcast>>> consumer);

    public abstract void reloadSubscriptions(final boolean force);

    public abstract void savePodcastIfMissing(final Podcast podcast, final Runnable onComplete);

    public abstract void clearSubscribedFlag(final Podcast podcast);

    public abstract void savePodcastsIfMissing(List<Podcast> podcasts, Runnable onFinish);

    public abstract Map<String, Integer> searchPodcasts(String[] terms);
}
