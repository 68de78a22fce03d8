/*
 * Builds the episode list for one podcast and publishes it through LiveData. loadEpisodes reads
 * stored episodes. If there are none it falls back to a full RSS fetch; otherwise shouldFetch may
 * start a background update check. Every path goes through resolveItems, which turns feed items
 * into EpisodeItems, resolves remote items through PodcastResolver into itemCache, and sorts the
 * result before applyEpisodeList publishes it. setPodcast must be called before the load and
 * refresh methods, since most of them read podcast.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.RemoteItem;
import com.dranerex.podcastguru.model.LiveEpisode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Provides the episode list for a single podcast feed. It fetches and caches episode data and
 * manages loading, failure and refresh state.
 */
public class PodcastEpisodeListViewModel extends ServiceViewModel {
    /**
     * Set to true by showLoading and to false by hideLoading; the UI reads it to show or hide the
     * progress indicator.
     */
    private final androidx.lifecycle.MutableLiveData<ErrorEvent<Boolean>> loadingState = new androidx.lifecycle.MutableLiveData<>();
    /**
     * Holds either a success (episode list plus refresh flag, from applyEpisodeList) or a failure
     * (the ApiError from fetchFromRss). EpisodeBatch here is the nested class below, not
     * unnamed.EpisodeBatch.
     */
    private final androidx.lifecycle.MutableLiveData<DbResult<EpisodeBatch>> episodesState =
            new androidx.lifecycle.MutableLiveData<>();
    private final androidx.lifecycle.MutableLiveData<ErrorEvent<Podcast>> refreshState = new androidx.lifecycle.MutableLiveData<>();
    /**
     * Starts as an empty set so that the contains calls in toViewItem and resolveItems work before
     * the first subscription update arrives.
     */
    private final androidx.lifecycle.MutableLiveData<Set<String>> subscribedIds =
            new androidx.lifecycle.MutableLiveData<>(Collections.emptySet());
    /**
     * Filled only when remote items resolve successfully and emptied by clearItemCacheState;
     * toViewItem turns any miss into a FAILED item.
     */
    private final Map<RemoteItem, EpisodeItem> itemCache = new HashMap<>();
    /**
     * Copies the subscription map's keys into subscribedIds on every change.
     */
    private final androidx.lifecycle.Observer<Map<String, Podcast>> subscriptionListener =
            new androidx.lifecycle.Observer<Map<String, Podcast>>() {
                @Override
                public void onChanged(Map<String, Podcast> podcastMap) {
                    subscribedIds.setValue(podcastMap.keySet());
                }
            };
    /**
     * Pending task handles are kept so that cancelTasks can stop them.
     */
    private Callbacks<PodcastData> rssFetchTask;
    private Cancelable dbQuery;
    private Podcast podcast;
    private Callbacks<unnamed.EpisodeBatch> updateCheckTask;
    /**
     * Snapshots taken in setPodcast and in each applyEpisodeList; hasSettingsChanged compares them
     * with the current settings.
     */
    private boolean wasSubscribed;
    private boolean wasNewestFirst;
    /**
     * True from the start of a remote resolve until clearItemCacheState. While it is true,
     * resolveItems skips resolution and uses only cached or FAILED items.
     */
    private boolean isLoading;

    public PodcastEpisodeListViewModel(Application application) {
        super(application);

        // observeForever has no lifecycle owner, so onCleared must remove the observer, or the
        // subscription LiveData would keep referencing this view model.
        getSubscriptionService().getAllSubscriptionsLiveData().observeForever(subscriptionListener);
    }

    /**
     * Each handle is set to null after cancel, so a second call does nothing for tasks that were
     * already cancelled.
     */
    public void cancelTasks() {
        if (rssFetchTask != null) {
            rssFetchTask.cancel();
            rssFetchTask = null;
        }
        if (dbQuery != null) {
            dbQuery.cancel();
            dbQuery = null;
        }
        if (updateCheckTask != null) {
            updateCheckTask.cancel();
            updateCheckTask = null;
        }
    }

    /**
     * Starts a network refresh when the podcast has never been checked or its last check is more
     * than 30 minutes old.
     *
     * @return whether a refresh was started
     */
    private boolean shouldFetch(int episodesShown) {
        // Without an application context no refresh is attempted.
        Context context = getAppContext();
        if (context == null) {
            return false;
        }
        // Extra checks apply only when more than two episodes are shown. For example, with 5 shown
        // and neither an ETag nor a Last-Modified value stored, this returns false without
        // checking the date. It also returns false while offline. With 0 to 2 episodes these
        // checks are skipped.
        if (episodesShown > 2) {
            FeedCacheStore dataStore = AppComponents.getInstance().getFeedCacheStore(context);
            if (dataStore.getEtag(podcast.getKey()) == null
                    && dataStore.getLastModified(podcast.getKey()) == null) {
                return false;
            }
            if (ConnectionStateRepository.computeConnectionType(context) == ConnectionStateRepository.ConnectionType.OFFLINE) {
                return false;
            }
        }

        Date lastCheckTime = getPodcastService().getLastRefreshDate(podcast.getKey());

        // A podcast that has never been refreshed gets a full RSS fetch rather than an update
        // check.
        if (lastCheckTime == null) {
            if (episodesShown == 0) {
                // Only show the progress indicator if we have nothing to show.
                showLoading();
            }

            fetchFromRss(false);
            return true;
        } else {
            // The threshold is 1000 × 60 × 30 = 1,800,000 ms. A last check 45 minutes ago while
            // connected starts checkForUpdates; one 10 minutes ago returns false.
            if (ConnectionStateRepository.getInstance().isConnected() && lastCheckTime.before(new Date(System.currentTimeMillis() - (1000l * 60l * 30l)))) {
                if (episodesShown == 0) {
                    // Only show the progress indicator if we have nothing to show.
                    showLoading();
                }
                checkForUpdates(false);
                return true;
            }
            return false;
        }
    }

    public void fetchFromRss(final boolean refresh) {
        DebugLogger.debug("PodcastGuru", "fetching episodes for podcastId: " + podcast.getKey() + "  (" + podcast.getOwner() + ")"
                + " from RSS at: " + podcast.getFeedUrl());

        // The task is stored so that cancelTasks can stop the fetch.
        rssFetchTask = getArtworkService().fetchPodcastDetails(podcast, false);
        rssFetchTask.execute(new Callbacks.SuccessCallback<PodcastData>() {
            @Override
            public void onSuccess(PodcastData podcastData) {
                DebugLogger.debug("PodcastGuru", "retrieved " + podcastData.episodes.size() + " podcast episodes from the server");
                // Regular and live episodes go into one list so that EpisodeComparator orders them
                // together; downloads are passed as the remote items to resolve.
                List<FeedItem> allItems = new ArrayList<>(podcastData.episodes);
                allItems.addAll(podcastData.liveEpisodes);
                resolveItems(allItems, podcastData.downloads, new Consumer<List<EpisodeItem>>() {
                    @Override
                    public void accept(List<EpisodeItem> items) {
                        applyEpisodeList(items, refresh);
                        // The refreshed podcast is posted only after the list has been applied.
                        refreshState.postValue(new ErrorEvent<>(podcastData.podcast));
                    }
                });
            }
        }, new Callbacks.ErrorCallback<ApiError>() {
            @Override
            public void onError(ApiError error) {
                // On failure the progress indicator is hidden and the error is published in place
                // of a list.
                hideLoading();
                episodesState.setValue(DbResult.failure(error));
            }
        });
    }

    public void loadEpisodes(boolean refresh) {
        if (podcast == null) {
            return;
        }
        // The sort order comes from the stored per-podcast preference. resolveItems re-sorts with
        // the same setting.
        SortOrder orderBy = isNewestFirst() ? SortOrder.NEWEST_FIRST : SortOrder.OLDEST_FIRST;

        // A fresh cancellation flag is stored so that cancelTasks can stop this query.
        dbQuery = createCancellationFlag();
        getPlaybackService().loadPodcastEpisodes(podcast.getKey(), orderBy,
                dbQuery, result -> {
                    // A read error is only logged; episodesState keeps its previous value and no
                    // network fallback runs.
                    if (!result.isSuccess()) {
                        DebugLogger.error("PodcastGuru", "Error reading the podcast episodes from the database", result.getError());
                        return;
                    }
                    unnamed.EpisodeBatch data = result.getData();
                    // An empty or missing result means nothing is stored yet, so progress is shown
                    // and the feed is fetched from RSS.
                    if (data == null || data.isEmpty()) {
                        showLoading();
                        fetchFromRss(refresh);
                        return;
                    }
                    resolveItems(data.getItems(), data.remoteItems, items -> {
                        applyEpisodeList(items, refresh);
                        // After the stored list is published, shouldFetch uses the stored item
                        // count to decide on a background refresh; its return value is unused.
                        shouldFetch(data.getItems().size());
                    });
                });
    }

    public void checkForUpdates(final boolean refresh) {
        DebugLogger.debug("PodcastGuru", "checking updates for podcastId: " + podcast.getFeedUrl());
        // The task is stored so that cancelTasks can stop the update check.
        updateCheckTask = getArtworkService().checkPodcastNeedsUpdate(podcast);
        updateCheckTask.execute(new Callbacks.SuccessCallback<unnamed.EpisodeBatch>() {
            @Override
            public void onSuccess(unnamed.EpisodeBatch episodeBatch) {
                handleUpdate(episodeBatch);
            }

            public void handleUpdate(unnamed.EpisodeBatch episodeBatch) {
                hideLoading();
                // A non-null batch is resolved and published directly. A null batch reloads the
                // list from the database instead.
                if (episodeBatch != null) {
                    List<? extends FeedItem> allItems = episodeBatch.getItems();
                    resolveItems(allItems, episodeBatch.remoteItems, items -> applyEpisodeList(items, refresh));
                } else {
                    loadEpisodes(refresh);
                }
            }
        }, new Callbacks.ErrorCallback<ApiError>() {
            @Override
            public void onError(ApiError error) {
                // Any update-check error falls back to a full RSS fetch.
                fetchFromRss(refresh);
            }
        });
    }

    public LiveData<DbResult<EpisodeBatch>> getEpisodesLiveData() {
        return episodesState;
    }

    public Podcast getPodcast() {
        return podcast;
    }

    public LiveData<ErrorEvent<Podcast>> getRefreshLiveData() {
        return refreshState;
    }

    public LiveData<ErrorEvent<Boolean>> getLoadingLiveData() {
        return loadingState;
    }

    public LiveData<Set<String>> getSubscribedIdsLiveData() {
        return subscribedIds;
    }

    @Override
    public void onCleared() {
        super.onCleared();

        getSubscriptionService().getAllSubscriptionsLiveData().removeObserver(subscriptionListener);
    }


    /**
     * Flips the stored newest-first sort setting for this podcast and reloads with refresh set to
     * true.
     */
    public void toggleSubscription() {
        if (podcast == null) {
            return;
        }
        FeedCacheStore dataStore = getPodcastService();
        String podcastKey = podcast.getKey();
        boolean subscribed = dataStore.isSortNewestFirst(podcastKey);
        dataStore.setSortNewestFirst(podcastKey, !subscribed);
        loadEpisodes(true);
    }

    public void markAllCompleted() {
        // On success the cache is cleared so that items are rebuilt from fresh data. The error is
        // cast to Throwable for logging.
        getAlarmService().markPodcastAllCompleted(podcast.getKey(), error -> {
            if (error == null) {
                clearItemCacheState();
                loadEpisodes(false);
            } else {
                DebugLogger.error("PodcastGuru", "Error marking all episodes completed for " + podcast.getOwner(), (Throwable) error);
            }
        });
    }

    private void clearItemCacheState() {
        // Resetting isLoading lets the next resolveItems resolve remote items again; clearing the
        // cache drops all resolved items.
        isLoading = false;
        itemCache.clear();
    }

    public boolean hasSettingsChanged() {
        if (podcast == null) {
            return true;
        }

        // For example, if wasNewestFirst is true and the setting was toggled to false, this
        // returns true until the next applyEpisodeList retakes the snapshot.
        return wasSubscribed != isSubscribed() || wasNewestFirst != isNewestFirst();
    }

    // region Helpers

    public void setEpisodesCompleted(List<String> keys, boolean newCompleted) {
        LiveData<DbResult<Void>> liveData = getAlarmService().updateEpisodesFinished(keys, newCompleted);
        androidx.lifecycle.Observer<DbResult<Void>> listener = new androidx.lifecycle.Observer<DbResult<Void>>() {
            @Override
            public void onChanged(DbResult<Void> result) {
                clearItemCacheState();
                loadEpisodes(false);
            }
        };
        // Reacts to the first result only. The result is not inspected, so the cache is cleared
        // and the list reloaded on success and on failure alike.
        Subscriptions.observeOnce(liveData, listener);
    }

    public void setPodcast(Podcast podcast) {
        this.podcast = podcast;
        // Snapshots the current settings as the baseline for hasSettingsChanged. podcast must be
        // non-null here, because isNewestFirst dereferences it.
        wasSubscribed = isSubscribed();
        wasNewestFirst = isNewestFirst();
    }

    public boolean isSubscribed() {
        if (podcast == null) {
            return false;
        }
        // Reads the per-podcast hide-completed flag from the network service; returns false when
        // no podcast is set.
        return getNetworkService().isHideCompletedForPodcast(podcast.getKey());
    }

    public boolean isNewestFirst() {
        // Unlike isSubscribed, this has no null check and requires podcast to be set.
        return getPodcastService().isSortNewestFirst(podcast.getKey());
    }

    private void applyEpisodeList( List<EpisodeItem> episodes, boolean refresh) {
        // Retaking the snapshots means hasSettingsChanged reports only changes made after the
        // latest published list.
        wasSubscribed = isSubscribed();
        wasNewestFirst = isNewestFirst();
        hideLoading();
        // LiveData.setValue must run on the main thread, so the callbacks that reach this method
        // are expected there.
        episodesState.setValue(DbResult.success(new EpisodeBatch(episodes, refresh)));
    }

    public boolean isPodcastAvailable() {
        return ShareHelper.canShare(getAppContext(), podcast);
    }

    public void subscribe(Podcast podcast) {
        if (podcast == null) {
            return;
        }
        getEpisodeService().subscribe(podcast, null, null, null);
    }

    /**
     * Returns the cached resolved item, or a new FAILED item if none exists. The subscribed flag
     * is recomputed from the current ids on every call, so cached items follow later subscription
     * changes.
     */
    private EpisodeItem toViewItem(RemoteItem remoteItem) {
        Set<String> subscribedIdsCopy = subscribedIds.getValue();
        EpisodeItem item = itemCache.get(remoteItem);
        if (item == null) {
            item = new EpisodeItem(remoteItem);
            item.setState(EpisodeItem.State.FAILED);
        }
        if (item.getPodcast() != null) {
            item.setSubscribed(subscribedIdsCopy.contains(item.getPodcast().getKey()));
        }
        return item;
    }

    private List<EpisodeItem> toViewItems(List<RemoteItem> remoteItems) {
        // Keeps the input order; callers sort afterwards.
        return remoteItems.stream().map(this::toViewItem).collect(Collectors.toList());
    }

    private void resolveItems(
            List<? extends FeedItem> allItems,
            List<RemoteItem> remoteItems,
            final Consumer<List<EpisodeItem>> callback) {
        // Feed items are wrapped directly and need no resolution.
        final List<EpisodeItem> items =
                allItems.stream().map(EpisodeItem::new).collect(Collectors.toList());

        // This shortcut returns synchronously when there is nothing to resolve or a resolve is
        // already running. In that case remote items use only cached entries or become FAILED.
        if (remoteItems.isEmpty() || isLoading) {
            items.addAll(toViewItems(remoteItems));
            items.sort(new EpisodeComparator(isNewestFirst()));
            callback.accept(items);
            return;
        }

        // Set before the asynchronous call and not reset in either callback. Later calls therefore
        // take the shortcut until clearItemCacheState runs.
        isLoading = true;
        showLoading();

        PodcastResolver.resolveRemoteItems(
                getAppContext(),
                remoteItems,
                new Consumer<Map<RemoteItem, PodcastAndEpisode>>() {
                    @Override
                    public void accept(Map<RemoteItem, PodcastAndEpisode> resolved) {
                        hideLoading();

                        Set<String> subscribedIdsCopy = subscribedIds.getValue();

                        // Each resolved entry becomes a RESOLVED item in the cache. Remote items
                        // missing from the map become FAILED in toViewItems.
                        for (Map.Entry<RemoteItem, PodcastAndEpisode> entry : resolved.entrySet()) {
                            RemoteItem remoteItem = entry.getKey();

                            EpisodeItem item = new EpisodeItem(remoteItem);
                            Podcast podcast = entry.getValue().getPodcast();
                            item.setPodcast(podcast);
                            item.setEpisode(entry.getValue().getEpisode());
                            if (podcast != null) {
                                item.setSubscribed(subscribedIdsCopy.contains(podcast.getKey()));
                            }
                            item.setState(EpisodeItem.State.RESOLVED);
                            itemCache.put(remoteItem, item);
                        }

                        // toViewItems reads the entries just cached, in the original remoteItems
                        // order, before the combined list is sorted.
                        items.addAll(toViewItems(remoteItems));
                        items.sort(new EpisodeComparator(isNewestFirst()));
                        callback.accept(items);
                    }
                },
                () -> {
                    // On resolve failure nothing is cached, so remote items without an earlier
                    // cache entry appear as FAILED.
                    hideLoading();
                    items.addAll(toViewItems(remoteItems));
                    items.sort(new EpisodeComparator(isNewestFirst()));
                    callback.accept(items);
                });
    }

    public void unsubscribe(Podcast podcast) {
        if (podcast == null) {
            return;
        }
        getEpisodeService().unsubscribe(podcast, null, null);
    }
    // endregion

    private void hideLoading() {
        // Each state change is wrapped in a new ErrorEvent.
        loadingState.setValue(new ErrorEvent<>(false));
    }

    private void showLoading() {
        loadingState.setValue(new ErrorEvent<>(true));
    }

    /**
     * Pairs the published list with the refresh flag passed to applyEpisodeList.
     */
    public static class EpisodeBatch {
        List<EpisodeItem> episodes;
        boolean refresh;

        public EpisodeBatch(List<EpisodeItem> episodes, boolean refresh) {
            this.episodes = episodes;
            this.refresh = refresh;
        }

        public List<EpisodeItem> getEpisodes() {
            return episodes;
        }

        public boolean isRefresh() {
            return refresh;
        }
    }

    /**
     * Orders live episodes first, then by date in the configured direction; items without a feed
     * item go last.
     */
    public static class EpisodeComparator implements Comparator<EpisodeItem> {

        /**
         * True puts later dates first; false puts earlier dates first.
         */
        private final boolean newestFirst;

        public EpisodeComparator(boolean newestFirst) {
            this.newestFirst = newestFirst;
        }

        public int compare(EpisodeItem a, EpisodeItem b) {
            return compareItems(a, b);
        }

        private int compareItems(EpisodeItem a, EpisodeItem b) {
            FeedItem aItem = a.getFeedItem();
            FeedItem bItem = b.getFeedItem();
            if (aItem != null && bItem != null) {
                boolean aIsLive = false;
                boolean bIsLive = false;
                Date aDate;
                Date bDate;
                // Live episodes are compared by start time and can be live now; other items are
                // compared by publish date.
                if (aItem instanceof LiveEpisode) {
                    aIsLive = ((LiveEpisode)aItem).isLiveNow();
                    aDate = ((LiveEpisode) aItem).getStartTime();
                } else {
                    aDate = aItem.getPublishDate();
                }
                if (bItem instanceof LiveEpisode) {
                    bIsLive = ((LiveEpisode)bItem).isLiveNow();
                    bDate = ((LiveEpisode) bItem).getStartTime();
                } else {
                    bDate = bItem.getPublishDate();
                }

                // An item that is live now sorts before one that is not, whatever the date
                // direction.
                if (aIsLive != bIsLive) {
                    if (aIsLive) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
                // With newestFirst true and a published after b, this returns -1, so a comes
                // first. Equal dates return 0.
                if (aDate.after(bDate)) {
                    return newestFirst ? -1 : 1;
                } else if (aDate.before(bDate)) {
                    return newestFirst ? 1 : -1;
                } else {
                    return 0;
                }
            } else if (aItem != null) {
                return -1;
            } else if (bItem != null) {
                return 1;
            } else {
                return 0;
            }
        }
    }

}
