/*
 * Builds the list of recent episodes for subscribed podcasts, optionally narrowed to one tag.
 * Loaded episodes, podcast tags and the chosen tag filter each live in their own LiveData.
 * filteredEpisodesLiveData merges them, and a change to any of them reruns applyEpisodeFilters.
 * Tag loads are debounced on the main thread and are triggered by changes to the active
 * subscription list or by a local broadcast. refreshFilterResult separately publishes which tags
 * the visible episodes carry. All writes use setValue, so they must happen on the main thread.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.model.GenreTag;
import com.dranerex.podcastguru.model.LiveEpisode;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class EpisodeFilterViewModel extends ServiceViewModel {
    /**
     * Cancellation flag of the episode load in flight. Each loadEpisodes call replaces it, and
     * cancelEpisodeLoad clears it.
     */
    public Cancelable episodesSubscription;
    /**
     * True from the start of a tag load until its callback runs. While it is set, debounced
     * requests are delayed instead of loading at once.
     */
    public boolean mIsLoadingTags;
    public final androidx.lifecycle.MutableLiveData loadingLiveData = new androidx.lifecycle.MutableLiveData();
    /**
     * Merged output. The callbacks of its sources run only while it has an active observer.
     */
    public final androidx.lifecycle.MediatorLiveData filteredEpisodesLiveData = new androidx.lifecycle.MediatorLiveData();
    public final androidx.lifecycle.MutableLiveData loadedEpisodesLiveData = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MutableLiveData tagFilterLiveData = new androidx.lifecycle.MutableLiveData();
    /**
     * Holds a Pair of the visible episodes' tag set and a flag telling whether any of those
     * episodes is untagged.
     */
    public final androidx.lifecycle.MutableLiveData filterResultLiveData = new androidx.lifecycle.MutableLiveData();
    /**
     * Carries no data: each null write only signals that tags should be reloaded.
     */
    public final androidx.lifecycle.MutableLiveData tagsUpdateTriggerLiveData = new androidx.lifecycle.MutableLiveData();
    /**
     * Maps a podcast's collection id to its tag names. It stays null until the first tag load
     * finishes.
     */
    public final androidx.lifecycle.MutableLiveData podcastTagsLiveData = new androidx.lifecycle.MutableLiveData();
    /**
     * Used only for debounced tag loads, so clearing all its callbacks cancels just those.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final BroadcastReceiver tagsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLogger.debug("PodcastGuru", "Received tags update broadcast");
            // LocalBroadcastManager delivers on the main thread, which setValue requires.
            EpisodeFilterViewModel.this.tagsUpdateTriggerLiveData.setValue(null);
        }
    };

    /**
     * Pairs an episode list with the isFiltered flag given to loadEpisodes. Filtering keeps that
     * flag and replaces only the list.
     */
    public static class EpisodeListState {
        public final List<FeedItem> episodes;
        public final boolean isFiltered;

        public EpisodeListState(List<FeedItem> episodes, boolean isFiltered) {
            this.episodes = episodes;
            this.isFiltered = isFiltered;
        }

        public List<FeedItem> getEpisodes() {
            return this.episodes;
        }

        public boolean isEmpty() {
            return this.episodes.isEmpty();
        }

        public boolean isFiltered() {
            return this.isFiltered;
        }
    }

    public EpisodeFilterViewModel(Application application) {
        super(application);
        // Set before the sources are added, so the first pass of applyEpisodeFilters already sees
        // the saved filter.
        this.tagFilterLiveData.setValue(getRepository().getLatestGenreFilter());
        // When the mediator becomes active, each source that already holds a value delivers it.
        // That starts filtering and tag loading without an explicit call.
        this.filteredEpisodesLiveData.addSource(this.tagsUpdateTriggerLiveData, obj -> onLoadPodcastTags((Void) obj));
        this.filteredEpisodesLiveData.addSource(getEpisodeService().getActiveLiveList(), obj -> onSubscribedPodcastListChanged((List) obj));
        this.filteredEpisodesLiveData.addSource(this.podcastTagsLiveData, obj -> onPodcastsTagsLoaded((Map) obj));
        this.filteredEpisodesLiveData.addSource(this.loadedEpisodesLiveData, obj -> onLoadedEpisodesChanged((EpisodeListState) obj));
        this.filteredEpisodesLiveData.addSource(this.tagFilterLiveData, obj -> onTagFilterChanged((GenreTag) obj));
        // This registration is paired with the unregister in onCleared.
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(this.tagsUpdateReceiver, new IntentFilter("PodcastRepository.tags_update"));
    }

    /**
     * Publishes the tags present among the visible episodes, and whether any of them has no tag.
     */
    public final void refreshFilterResult() {
        EpisodeListState episodeListState = (EpisodeListState) this.loadedEpisodesLiveData.getValue();
        Map<String, List<String>> map = (Map<String, List<String>>) this.podcastTagsLiveData.getValue();
        // Nothing is published until both episodes and tags exist; a later load calls this again.
        if (episodeListState != null && map != null) {
            // Only episodes that pass the offline and hide-completed rules count, so tags carried
            // only by hidden episodes are not offered.
            List<String> collectionIds = filterVisibleEpisodes(episodeListState.getEpisodes()).stream()
                    .map(FeedItem::getCollectionId).collect(Collectors.toList());
            Set<String> idSet = new HashSet<>(collectionIds);
            Set<String> tags = map.entrySet().stream().filter(entry -> idSet.contains(entry.getKey()))
                    .map(Map.Entry::getValue).flatMap(Collection::stream).collect(Collectors.toSet());
            // Example: visible episodes come from podcasts A and B, the tags are {A: [News], B:
            // [], C: [Tech]}, and the filter is Comedy. The set is then {News, Comedy}, and the
            // flag is true because B has no tags. The current filter's name is added so it stays
            // in the set even when no visible episode carries it.
            GenreTag genreTag = (GenreTag) this.tagFilterLiveData.getValue();
            if (genreTag != null) {
                String genreName = genreTag.getGenreName();
                if (!TextUtils.isEmpty(genreName)) {
                    tags.add(genreName);
                }
            }
            // Also true whenever the current filter is UNCATEGORIZED, whatever the episodes are.
            boolean hasUncategorized = genreTag != null && genreTag.getTagType() == GenreTag.TagType.UNCATEGORIZED
                    || collectionIds.stream().anyMatch(collectionId -> {
                        List<String> podcastTags = map.get(collectionId);
                        return podcastTags == null || podcastTags.isEmpty();
                    });
            this.filterResultLiveData.setValue(new Pair<>(tags, hasUncategorized));
        }
    }

    private void loadPodcastTags() {
        DebugLogger.debug("PodcastGuru", "Loading podcast tags");
        // Drops any pending delayed load so it cannot start a second load right after this one.
        this.mainHandler.removeCallbacksAndMessages(null);
        this.mIsLoadingTags = true;
        // The callback writes with setValue, so getAllTags has to call back on the main thread.
        getTagRepository().getAllTags(map -> {
            DebugLogger.debug("PodcastGuru", "Loaded podcast tags: " + map);
            // Setting the map also reruns applyEpisodeFilters through the mediator. The loading
            // flag is cleared last.
            this.podcastTagsLiveData.setValue(map);
            refreshFilterResult();
            this.mIsLoadingTags = false;
        });
    }

    public final void loadPodcastTagsWithDebounce() {
        DebugLogger.debug("PodcastGuru", "loadPodcastTagsWithDebounce() called");
        // The first call, made before any tags exist and while no load is running, loads at once.
        // After that, each call restarts a 500 ms wait. For example, three calls 100 ms apart give
        // a single load 500 ms after the third.
        this.mainHandler.removeCallbacksAndMessages(null);
        if (!this.mIsLoadingTags && this.podcastTagsLiveData.getValue() == null) {
            loadPodcastTags();
        } else {
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EpisodeFilterViewModel.this.loadPodcastTags();
                }
            }, 500L);
        }
    }

    public void onLoadedEpisodesChanged(EpisodeListState episodeListState) {
        DebugLogger.debug("PodcastGuru", "onChanged for mLoadedEpisodesLiveData");
        applyEpisodeFilters();
    }

    public void onTagFilterChanged(GenreTag genreTag) {
        DebugLogger.debug("PodcastGuru", "onChanged for mTagToFilterLiveData");
        applyEpisodeFilters();
    }

    /**
     * When persist is false, the filter applies only to this view model and the repository keeps
     * its previous value.
     */
    public void setTagFilter(GenreTag genreTag, boolean persist) {
        if (persist) {
            getRepository().setLatestGenreFilter(genreTag);
        }
        this.tagFilterLiveData.setValue(genreTag);
    }

    public void onPodcastsTagsLoaded(Map map) {
        DebugLogger.debug("PodcastGuru", "onChanged for mPodcastTagsLiveData");
        applyEpisodeFilters();
    }

    /**
     * The checks run in this order. With no episodes yet, nothing happens. With no filter or with
     * ALL, the list passes through, even before tags load. Otherwise it waits for tags, then keeps
     * either the untagged podcasts' episodes for UNCATEGORIZED or the episodes whose podcast
     * carries the tag.
     */
    public final void applyEpisodeFilters() {
        EpisodeListState episodeListState = (EpisodeListState) this.loadedEpisodesLiveData.getValue();
        if (episodeListState == null) {
            return;
        }
        Map<String, List<String>> map = (Map<String, List<String>>) this.podcastTagsLiveData.getValue();
        GenreTag genreTag = (GenreTag) this.tagFilterLiveData.getValue();
        if (genreTag == null || genreTag.getTagType() == GenreTag.TagType.ALL) {
            this.filteredEpisodesLiveData.setValue(episodeListState);
            return;
        }
        // Returning leaves the previous output in place until tags arrive and onPodcastsTagsLoaded
        // reruns this.
        if (map == null) {
            return;
        }
        boolean isFiltered = episodeListState.isFiltered();
        Collection<FeedItem> episodes = episodeListState.getEpisodes();
        if (genreTag.getTagType() == GenreTag.TagType.UNCATEGORIZED) {
            List<FeedItem> list = episodes.stream().filter(item -> {
                List<String> podcastTags = map.get(item.getCollectionId());
                // A podcast missing from the map counts as untagged, as does one with an empty tag
                // list.
                return podcastTags == null || podcastTags.isEmpty();
            }).collect(Collectors.toList());
            this.filteredEpisodesLiveData.setValue(new EpisodeListState(list, isFiltered));
            return;
        }
        // A tag that is neither ALL nor UNCATEGORIZED and has no name is logged and leaves the
        // list unfiltered.
        if (genreTag.getGenreName() == null) {
            DebugLogger.warn("PodcastGuru", "filterNewEpisodes: got an incorrect tag: " + genreTag);
            this.filteredEpisodesLiveData.setValue(episodeListState);
            return;
        }
        // Both sides are lowercased with Locale.ROOT, so a filter named news matches a podcast
        // tagged News whatever the device language is.
        final String lowerCase = genreTag.getGenreName().toLowerCase(Locale.ROOT);
        List<FeedItem> list = episodes.stream().filter(item -> {
            List<String> podcastTags = map.get(item.getCollectionId());
            if (podcastTags != null && !podcastTags.isEmpty()) {
                return podcastTags.stream().map(tag -> tag.toLowerCase(Locale.ROOT)).anyMatch(tag -> tag.equals(lowerCase));
            }
            return false;
        }).collect(Collectors.toList());
        this.filteredEpisodesLiveData.setValue(new EpisodeListState(list, isFiltered));
    }

    /**
     * Nulling the field keeps a later loadEpisodes from cancelling the same flag again.
     */
    public void cancelEpisodeLoad() {
        if (this.episodesSubscription != null) {
            this.episodesSubscription.cancel();
            this.episodesSubscription = null;
        }
    }

    public androidx.lifecycle.LiveData getFilterResultLiveData() {
        return this.filterResultLiveData;
    }

    public androidx.lifecycle.LiveData getFilteredEpisodesLiveData() {
        return this.filteredEpisodesLiveData;
    }

    public androidx.lifecycle.LiveData getLoadingLiveData() {
        return this.loadingLiveData;
    }

    public androidx.lifecycle.LiveData getSubscriptionInfo() {
        return getDatabase().getInfo();
    }

    public GenreTag getTagFilter() {
        return (GenreTag) this.tagFilterLiveData.getValue();
    }

    public boolean isAutoDownloadEnabled() {
        return getRepository().isGroupLatestByPodcast();
    }

    /**
     * Follows the pass-through rule in applyEpisodeFilters, where null and ALL both mean
     * unfiltered.
     */
    public boolean isTagFiltered() {
        GenreTag genreTag = (GenreTag) this.tagFilterLiveData.getValue();
        return genreTag != null && genreTag.getTagType() != GenreTag.TagType.ALL;
    }

    public void onSubscribedPodcastListChanged(List list) {
        DebugLogger.debug("PodcastGuru", "onChanged for orderedActiveSubscribedPodcasts");
        loadPodcastTagsWithDebounce();
    }

    /**
     * Only episodes newer than the cutoff are requested. The grouping setting is passed through as
     * read from the repository.
     */
    public void loadEpisodes(boolean isFiltered, boolean newestFirst) {
        // Two weeks ago
        long since = System.currentTimeMillis() - 1209600000L;
        boolean autoDownloadEnabled = getRepository().isGroupLatestByPodcast();
        SortOrder sortOrder = newestFirst ? SortOrder.NEWEST_FIRST : SortOrder.OLDEST_FIRST;
        // The previous request's flag is cancelled before it is replaced, so only the newest
        // request holds an uncancelled flag.
        Cancelable cancelable = this.episodesSubscription;
        if (cancelable != null) {
            cancelable.cancel();
        }
        this.episodesSubscription = createCancellationFlag();
        getPlaybackService().loadLatestEpisodes(since, sortOrder, autoDownloadEnabled, this.episodesSubscription,
                dbResult -> onEpisodesLoaded(isFiltered, dbResult));
    }

    /**
     * On success, storing the list reruns filtering through the mediator, and then the tag summary
     * is refreshed. On failure it only logs, and the previous list stays.
     */
    public void onEpisodesLoaded(boolean isFiltered, DbResult dbResult) {
        if (dbResult.isSuccess()) {
            List list = (List) dbResult.getData();
            this.loadedEpisodesLiveData.setValue(new EpisodeListState(list, isFiltered));
            refreshFilterResult();
            return;
        }
        DebugLogger.error("PodcastGuru", "Error reading the podcast episodes from the database", dbResult.getError());
    }

    public void onLoadPodcastTags(Void unused) {
        DebugLogger.debug("PodcastGuru", "onChanged for mTagsDebouncedUpdateTriggerLiveData");
        loadPodcastTagsWithDebounce();
    }

    /**
     * Observers get the same TRUE event whether the fetch succeeded or failed.
     */
    public void refreshAllPodcasts() {
        getArtworkService().fetchFeaturedPodcasts().execute(new Callbacks.SuccessCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                EpisodeFilterViewModel.this.loadingLiveData.setValue(new ErrorEvent<>(Boolean.TRUE));
            }
        }, new Callbacks.ErrorCallback<ApiError>() {
            @Override
            public void onError(ApiError error) {
                DebugLogger.error("PodcastGuru", "Failed to update all podcasts (from Latest)", error);
                EpisodeFilterViewModel.this.loadingLiveData.setValue(new ErrorEvent<>(Boolean.TRUE));
            }
        });
    }

    /**
     * The grouping choice is saved before reloading so that loadEpisodes reads the new value. The
     * sort order comes from the setting stored under latest.
     */
    public void refreshEpisodes(boolean enabled) {
        getRepository().setGroupLatestByPodcast(enabled);
        loadEpisodes(true, getPodcastService().isSortNewestFirst("latest"));
    }

    public void setEpisodesDone(List list, boolean enabled) {
        Subscriptions.observeOnce(getAlarmService().markEpisodesFinished(list, enabled), new androidx.lifecycle.Observer<DbResult>() {
            @Override
            public void onChanged(DbResult result) {
                // The result is not inspected. The FALSE event reloads the list whatever the outcome.
                EpisodeFilterViewModel.this.loadingLiveData.setValue(new ErrorEvent<>(Boolean.FALSE));
            }
        });
    }

    /**
     * Example with the device offline and hide-completed on: a downloaded, unfinished episode
     * stays, while a live, an undownloaded or a completed episode is dropped. Online, only the
     * completed rule applies, and only when it is enabled.
     */
    public final List<FeedItem> filterVisibleEpisodes(List<FeedItem> list) {
        boolean offline = !ConnectionStateRepository.getInstance().isConnected();
        boolean hideCompleted = getNetworkService().isHideCompletedLatest();
        final OfflineEpisodeRepository offlineEpisodeRepository = OfflineEpisodeRepository.getInstance(getAppContext());
        return list.stream().filter(item -> {
            // Offline, only downloaded non-live episodes can be played
            if (offline && ((item instanceof LiveEpisode) || !offlineEpisodeRepository.isDownloadedById(item.getId()))) {
                return false;
            }
            return !hideCompleted || !item.isComplete();
        }).collect(Collectors.toList());
    }

    /**
     * False both before the first load and when the load returned no episodes.
     */
    public boolean hasEpisodes() {
        return this.loadedEpisodesLiveData.getValue() != null && !((EpisodeListState) this.loadedEpisodesLiveData.getValue()).isEmpty();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Cancels pending debounced loads so none runs after clearing. Unregistering drops the
        // broadcast manager's reference to the receiver, which holds this view model.
        this.mainHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(this.tagsUpdateReceiver);
    }
}
