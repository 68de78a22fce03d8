/*
 * Builds the library screen's podcast list: explicit triggers, tag-update broadcasts and changes
 * to the active subscription list each lead to a reload of the podcast-to-tags map, and every new
 * map runs updatePodcasts, which publishes the available filter options, reloads badges and emits
 * the podcasts matching the selected tag. Broadcast and subscription changes are debounced by 500
 * ms on mDebounceHander, while triggerPodcastsUpdate reloads at once. The view model also saves
 * custom ordering and sort mode and fills playlists from chosen podcasts, reporting fetch failures
 * through mErrorMessage. The receiver registered in the constructor is unregistered in onCleared.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Pair;

import androidx.lifecycle.LiveData;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.GenreTag;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Merges the active subscription list, the per-podcast tag map and the selected tag into the
 * filtered list published through mFilteredPodcasts.
 */
public class PodcastsViewModel extends ServiceViewModel {
    public final Handler mHandler = new Handler();
    /**
     * Holds at most one pending delayed tag load; each scheduling call and loadPodcastTags clear
     * all its callbacks first.
     */
    public final Handler mDebounceHander = new Handler();
    /**
     * Trigger values are always null; LiveData notifies observers on each setValue whether or not
     * the value changed, so only the notification matters.
     */
    public final androidx.lifecycle.MutableLiveData mPodcastsUpdateTriggerLiveData = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MutableLiveData mPodcastsDebouncedUpdateTriggerLiveData = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MutableLiveData mErrorMessage = new androidx.lifecycle.MutableLiveData();
    /**
     * Pair of the genres found among the active podcasts and whether any of them has no genre.
     */
    public final androidx.lifecycle.MutableLiveData mPodcastFilterState = new androidx.lifecycle.MutableLiveData();
    /**
     * Map from podcast key to that podcast's genre names, as delivered by the tag repository.
     */
    public final androidx.lifecycle.MutableLiveData mPodcastTagsLiveData = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MutableLiveData<BadgeState> mBadgeState = new androidx.lifecycle.MutableLiveData<>();
    /**
     * A MediatorLiveData observes its sources only while it has active observers, so this reload
     * chain runs only while something observes getFilteredPodcasts.
     */
    public final androidx.lifecycle.MediatorLiveData mFilteredPodcasts = new androidx.lifecycle.MediatorLiveData();
    public Cancelable mPendingRequest;
    public Cancelable mPendingFetch;
    /**
     * Starts from the saved library filter. It is written under the instance lock in
     * setSelectedTag but read without it elsewhere; volatile makes those reads see the latest
     * write.
     */
    public volatile GenreTag mSelectedTag = getRepository().getLibraryGenreFilter();

    public PodcastsViewModel(Application application) {
        super(application);

        // Explicit triggers skip the debounce and load tags at once.
        mFilteredPodcasts.addSource(mPodcastsUpdateTriggerLiveData, v -> {
            DebugLogger.debug("PodcastGuru", "onChanged for mPodcastsUpdateTriggerLiveData");
            loadPodcastTags();
        });

        mFilteredPodcasts.addSource(mPodcastsDebouncedUpdateTriggerLiveData, v -> {
            DebugLogger.debug("PodcastGuru", "onChanged for mPodcastsDebouncedUpdateTriggerLiveData");
            loadPodcastTagsWithDebounce();
        });

        // Subscription changes arriving within 500 ms of each other collapse into one tag load.
        mFilteredPodcasts.addSource(getSubscriptionService().getActiveLiveList(), v -> {
            DebugLogger.debug("PodcastGuru", "onChanged for orderedActiveSubscribedPodcasts");
            loadPodcastTagsWithDebounce();
        });

        // Only this source publishes filtered podcasts; the other three merely start a tag reload
        // that ends here.
        mFilteredPodcasts.addSource(mPodcastTagsLiveData, v -> {
            DebugLogger.debug("PodcastGuru", "onChanged for mPodcastTagsLiveData");
            updatePodcasts();
        });

        // mTagsUpdateReceiver is declared after the constructor, but instance field initializers
        // run before the constructor body, so it is already set here.
        LocalBroadcastManager.getInstance(getAppContext())
                .registerReceiver(mTagsUpdateReceiver, new IntentFilter("PodcastRepository.tags_update"));
    }

    public LiveData<Pair<Set<String>, Boolean>> getPodcastFilterState() {
        return mPodcastFilterState;
    }

    /**
     * Static and synchronized, so calls lock on the class. A null or ALL tag returns the input
     * list itself; UNCATEGORIZED keeps podcasts with a missing or empty tag list; otherwise genres
     * are compared lowercased under Locale.ROOT, so tag Comedy matches a podcast tagged [news,
     * COMEDY] while untagged podcasts are dropped. A tag without a genre name leaves the list
     * unfiltered.
     */
    public synchronized static List<Podcast> filterPodcasts(List<Podcast> podcasts, GenreTag tag, Map<String, List<String>> podcastTags) {
        if (tag == null || tag.getTagType() == GenreTag.TagType.ALL) {
            return podcasts;
        }

        if (tag.getTagType() == GenreTag.TagType.UNCATEGORIZED) {
            return podcasts.stream()
                    .filter(p -> {
                        List<String> genres = podcastTags.get(p.getKey());
                        return (genres == null || genres.isEmpty());
                    })
                    .collect(Collectors.toList());
        }

        if (tag.getGenreName() == null) {
            DebugLogger.error("PodcastGuru", "filterPodcasts: got an incorrect tag: " + tag);
            return podcasts;
        }

        String key = tag.getGenreName().toLowerCase(Locale.ROOT);

        return podcasts.stream()
                .filter(p -> {
                    List<String> genres = podcastTags.get(p.getKey());
                    if (genres == null || genres.isEmpty()) {
                        return false;
                    }

                    return genres.stream()
                            .map(g -> g.toLowerCase(Locale.ROOT))
                            .anyMatch(g -> g.equals(key));
                })
                .collect(Collectors.toList());
    }

    public LiveData<List<Podcast>> getFilteredPodcasts() {
        return mFilteredPodcasts;
    }

    private void loadPodcastTagsWithDebounce() {
        DebugLogger.debug("PodcastGuru", "loadPodcastTagsWithDebounce() called");

        // Each call cancels the pending load and reschedules it 500 ms later: calls at 0, 300 and
        // 600 ms yield one load at 1100 ms.
        mDebounceHander.removeCallbacksAndMessages(null);
        mDebounceHander.postDelayed(this::loadPodcastTags, 500);
    }

    /**
     * The list is cast unchecked to episodes; after the add, the callback tells the playlist
     * repository that this playlist changed.
     */
    public final void addPodcastsToPlaylist(List<?> episodes, PlaylistInfo playlistInfo) {
        // add the episodes to the playlist
        PlaylistUtils.addEpisodesToPlaylist(getAppContext(),
                PodcastHelper.episodeIds((List<Episode>) episodes), playlistInfo,
                () -> AppComponents.getInstance().getPlaylistRepository(getAppContext()).notifyPlaylistChanged(playlistInfo.getId()));
    }

    /**
     * Badges of the library grid: unplayed episodes of the last 7 days per podcast and the podcasts
     * live now, reloaded with the podcast list.
     */
    public LiveData<BadgeState> getPlaylistInfoLiveData() {
        return mBadgeState;
    }

    public final void loadBadgeState() {
        Context context = getAppContext();
        // Cutoff in epoch seconds seven days back: at 1,000,000 s it is 1,000,000 - 604,800 =
        // 395,200. Both results are loaded through AsyncLoader and land in mBadgeState together;
        // failures are only logged.
        long since = System.currentTimeMillis() / 1000 - TimeUnit.DAYS.toSeconds(7);
        AsyncLoader.execute("load_library_badges", context, () -> new BadgeState(
                        PodcastDbUtil.countRecentEpisodesByPodcast(context, since),
                        PodcastDbUtil.getLiveNowPodcastIds(context)))
                .then(mBadgeState::setValue,
                        error -> DebugLogger.error("PodcastGuru", "Error loading library badges", error));
    }

    /**
     * Always starts an immediate reload; saveToDb false changes only the in-memory selection, as
     * updatePodcasts does when it resets the filter.
     */
    public synchronized void setSelectedTag(GenreTag tag, boolean saveToDb) {
        mSelectedTag = tag;

        if (saveToDb) {
            getRepository().setLibraryGenreFilter(tag);
        }

        triggerPodcastsUpdate();
    }

    public GenreTag getSelectedTag() {
        return mSelectedTag;
    }

    /**
     * Cancels and forgets whichever pending fetch or request exists; each is null afterwards.
     */
    public void releaseTasks() {
        if (mPendingFetch != null) {
            mPendingFetch.cancel();
            mPendingFetch = null;
        }

        if (mPendingRequest != null) {
            mPendingRequest.cancel();
            mPendingRequest = null;
        }
    }

    @Override
    public void onCleared() {
        super.onCleared();

        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(mTagsUpdateReceiver);
    }

    public LiveData<ErrorEvent<Integer>> getErrorMessage() {
        return mErrorMessage;
    }

    public final BroadcastReceiver mTagsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLogger.debug("PodcastGuru", "Received tags update broadcast");
            mPodcastsDebouncedUpdateTriggerLiveData.setValue(null);
        }
    };

    /**
     * Checks all subscriptions, not only the active list used for filtering.
     */
    public boolean hasSubscribedPodcasts() {
        List<Podcast> podcasts = (List<Podcast>) getSubscriptionService().getAllLiveList().getValue();
        return (podcasts != null && !podcasts.isEmpty());
    }

    public void fetchEpisodesForPlaylist(List<Podcast> selectedPodcasts, PlaylistInfo playlistInfo, Runnable callback) {
        // Each call replaces mPendingFetch with a new flag handed to the load, so releaseTasks
        // cancels the latest fetch.
        mPendingFetch = createCancellationFlag();

        AppComponents.getInstance().getEpisodeRepository(getAppContext()).loadEpisodesFromPodcasts(selectedPodcasts, mPendingFetch, dbEpisodes -> {
            // On failure the callback runs before the error event is posted and logged; each of
            // the paths below also runs the callback once.
            if (!dbEpisodes.isSuccess()) {
                callback.run();

                mErrorMessage.setValue(new ErrorEvent(R.string.error_fetching_episodes));
                DebugLogger.error("PodcastGuru",
                        "Error retrieving podcast episodes.", dbEpisodes.getError().getCause());
                return;
            }

            List<?> episodes = dbEpisodes.getData();
            // A non-empty stored result goes straight into the playlist; only an empty one falls
            // through to fetching the podcasts from the podcast repository.
            if (!episodes.isEmpty()) {
                // add them to playlist
                addPodcastsToPlaylist(episodes, playlistInfo);
                callback.run();
                return;
            }

            // no stored episodes, fetch them
            AppComponents.getInstance().getPodcastRepository(getAppContext()).fetchPodcastsByIds(selectedPodcasts).execute(res -> {
                // add them to playlist
                addPodcastsToPlaylist((List<?>) res, playlistInfo);
                callback.run();
            }, error -> {
                callback.run();

                mErrorMessage.setValue(new ErrorEvent(R.string.error_fetching_episodes));
                DebugLogger.error("PodcastGuru",
                        "Error retrieving podcast episodes.", (Throwable) error);
            });
        });
    }

    public void loadPodcastTags() {
        DebugLogger.debug("PodcastGuru", "Loading podcast tags");

        // This immediate load supersedes any debounced one still waiting.
        mDebounceHander.removeCallbacksAndMessages(null);

        getTagRepository().getAllTags(allTags -> {
            DebugLogger.debug("PodcastGuru", "Loaded podcast tags: " + allTags);
            mPodcastTagsLiveData.setValue(allTags);
        });
    }

    /**
     * Reorders within the full subscription list: the slots held by podcasts in newOrder are
     * refilled in newOrder's sequence and all others keep their place. Example: full [A, B, C, D]
     * and newOrder [D, B] give [A, D, C, B]. If more slots match than newOrder has entries, for
     * instance through duplicate keys, nothing is saved. With no subscriptions loaded, newOrder
     * itself is used.
     */
    public void savePodcastOrder(List<Podcast> newOrder) {
        List<Podcast> allSubscribedPodcasts = (List<Podcast>) getSubscriptionService().getAllLiveList().getValue();
        if (allSubscribedPodcasts == null || allSubscribedPodcasts.isEmpty()) {
            DebugLogger.error("PodcastGuru", "Library savePodcastOrder inconsistency: empty subscribed podcasts");
            allSubscribedPodcasts = newOrder;
        }

        Set<String> newPodcasts = new HashSet<>(newOrder.size());
        for (Podcast p : newOrder) {
            newPodcasts.add(p.getKey());
        }

        List<String> newKeys = new ArrayList<>(allSubscribedPodcasts.size());

        int orderedIndex = 0;
        for (Podcast p : allSubscribedPodcasts) {
            if (newPodcasts.contains(p.getKey())) {
                if (orderedIndex >= newOrder.size()) {
                    DebugLogger.error("PodcastGuru", "Library savePodcastOrder inconsistency");
                    return;
                }

                newKeys.add(newOrder.get(orderedIndex++).getKey());
            } else {
                newKeys.add(p.getKey());
            }
        }

        PodcastSettings repository = getRepository();
        repository.setPodcastOrder(newKeys);
        // A saved custom order also switches the sort mode to USER_CUSTOM before the ordered lists
        // are rebuilt.
        repository.setLibrarySortMode(PodcastSettings.PodcastSortOrder.USER_CUSTOM);

        // refresh ordered lists
        getSubscriptionService().refreshOrderedLists();
    }

    public void setPodcastSortType(PodcastSettings.PodcastSortOrder newSortType) {
        PodcastSettings repository = getRepository();

        repository.setLibrarySortMode(newSortType);
        // refresh ordered lists
        getSubscriptionService().refreshOrderedLists();
    }

    public final void triggerPodcastsUpdate() {
        mPodcastsUpdateTriggerLiveData.setValue(null);
    }

    /**
     * Genres are the union of the tag lists of podcasts in the given list, kept in their stored
     * case; tags of other podcasts are ignored.
     */
    public final void updatePodcastFilterState(List<Podcast> podcasts, Map<String, List<String>> allTags) {
        if (podcasts == null) return;

        Set<String> podcastKeys = podcasts.stream().map(Podcast::getKey).collect(Collectors.toSet());
        // Genres that apply to the current podcast library
        Set<String> filteredGenres = allTags.entrySet()
                .stream()
                .filter(e -> podcastKeys.contains(e.getKey()))
                .flatMap(e -> e.getValue().stream())
                .collect(Collectors.toSet());

        boolean hasUncategorized = podcasts
                .stream()
                .anyMatch(p -> {
                    List<String> genres = allTags.get(p.getKey());
                    return genres == null || genres.isEmpty();
                });

        mPodcastFilterState.setValue(new Pair<>(filteredGenres, hasUncategorized));
    }

    public final void updatePodcasts() {
        DebugLogger.debug("PodcastGuru", "Updating podcasts");

        Map<String, List<String>> allTags = (Map<String, List<String>>) mPodcastTagsLiveData.getValue();
        PodcastListStore service = getSubscriptionService();

        GenreTag tag = mSelectedTag;

        List<Podcast> orderedPodcasts = (List<Podcast>) service.getActiveLiveList().getValue();
        // Nothing is published until both the tag map and the active list have loaded.
        if (allTags == null || orderedPodcasts == null) {
            return;
        }

        updatePodcastFilterState(orderedPodcasts, allTags);
        loadBadgeState();

        List<Podcast> filtered = filterPodcasts(orderedPodcasts, tag, allTags);

        // When the selected tag hides every podcast, the selection is cleared without saving and a
        // reload starts; this pass publishes nothing and the next one, with a null tag, publishes
        // the full list. An empty library is published as an empty list.
        if (!orderedPodcasts.isEmpty() && filtered.isEmpty()) {
            DebugLogger.debug("PodcastGuru", "All podcasts removed by filter, tag=" + tag);
            setSelectedTag(null, false);
        } else {
            mFilteredPodcasts.setValue(filtered);
        }
    }
}
