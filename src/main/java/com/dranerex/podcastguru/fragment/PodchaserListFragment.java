/*
 * Shows a paged list of episodes fetched through getPodchaserManager for the list header passed in
 * the fragment arguments, asking for 50 items per page and appending each later page as the user
 * reaches the end. Loading starts only after a one-time read of the current subscriptions, whose
 * keys are handed to the adapter as its initial selection set. Before playback, navigation or bulk
 * actions, the episodes and podcasts involved are written to local repositories, and
 * addedEpisodeIds and addedPodcastIds record what this instance has already saved so repeats are
 * skipped. Playback, download, inset and episode-state callbacks from the base class are forwarded
 * into the adapter, most of them only when it exists.
 */
package com.dranerex.podcastguru.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.fragment.base.BaseEpisodeListFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import unnamed.SortDirection;
import unnamed.AppComponents;
import unnamed.DbResult;
import unnamed.FeedUrlResolver;
import unnamed.PodcastHeader;
import unnamed.ListItem;
import unnamed.EpisodeFilter;
import unnamed.PlaybackState;
import unnamed.EpisodeState;
import unnamed.EpisodeProgress;
import unnamed.EpisodeStateRepository;
import unnamed.PodcastHelper;
import unnamed.DebugLogger;
import unnamed.PageInfo;
import unnamed.AudioRepository;
import unnamed.EpisodeListAdapter;
import unnamed.Callbacks;
import unnamed.Analytics;
import unnamed.Subscriptions;
import unnamed.ApiError;
import unnamed.MiniPlayerInsetListener;
import unnamed.MiniPlayerInsetProvider;
import unnamed.PodcastSourceResult;

public class PodchaserListFragment extends BaseEpisodeListFragment implements MiniPlayerInsetListener {

    /**
     * Null until the first non-empty page arrives and reset to null by the retry button;
     * showLoading and isMediaConnected use its presence to tell a first load from a later one.
     */
    public EpisodeListAdapter adapter;
    public ProgressBar progressBar;
    public View emptyStateView;
    /**
     * Read from the "KEY_LIST_INFO" argument; its id picks the list to load and its title labels
     * the playback queue.
     */
    public PodcastHeader listInfo;

    public ProgressBar topProgressBar;

    /**
     * Paging data of the last loaded page; null means nothing has loaded yet, so the next request
     * asks for page 0.
     */
    public PageInfo pageInfo;
    /**
     * Ensures only one page request is in flight; cleared in both onPageLoaded and onLoadFailed.
     */
    public boolean loadingPage;

    /**
     * Set when the selection bar starts and read by ActionCallback through getActionMode.
     */
    public ActionMode actionMode;
    /**
     * Main-looper handler used by ActionCallback for its delayed cleanup after a menu action.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @SuppressWarnings("FieldCanBeLocal")
    public final ActionMode.Callback actionCallback = new ActionCallback(this);

    /**
     * Empty until the subscription snapshot arrives in onCreateView, which is why the first page
     * is requested only from that observer.
     */
    public Set<String> initialSelection = Collections.emptySet();

    /**
     * Episode ids and podcast keys already saved by this instance; they live as long as the
     * fragment object, so each item is persisted at most once here.
     */
    public final Set<String> addedEpisodeIds = new HashSet<>();
    public final Set<String> addedPodcastIds = new HashSet<>();

    /**
     * Static accessors used by ActionCallback to reach this fragment's members.
     */
    public static EpisodeListAdapter getAdapter(PodchaserListFragment fragment) {
        return fragment.adapter;
    }

    public static ActionMode getActionMode(PodchaserListFragment fragment) {
        return fragment.actionMode;
    }

    public static Handler getMainHandler(PodchaserListFragment fragment) {
        return fragment.mainHandler;
    }

    public static void addToPlaylist(PodchaserListFragment fragment, List<Episode> episodes) {
        fragment.showPlaylistPicker(episodes);
    }

    public static void playNext(PodchaserListFragment fragment, List<Episode> episodes, boolean toBack) {
        fragment.enqueueEpisodes(episodes, toBack);
    }

    public static void share(PodchaserListFragment fragment, List<Episode> episodes) {
        fragment.shareEpisodes(episodes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The header may be absent when no arguments were set; getSourceId handles a null
            // header.
            listInfo = (PodcastHeader) getArguments().getSerializable("KEY_LIST_INFO");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        progressBar = view.findViewById(R.id.progress_loading);
        topProgressBar = view.findViewById(R.id.top_progress_loading);
        emptyStateView = view.findViewById(R.id.empty_state_view);
        // Retry drops the adapter and paging state so the reload is treated as a first load: page
        // 0, a fresh adapter and the full-screen spinner.
        view.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEmptyStateVisible(false);
                adapter = null;
                pageInfo = null;
                loadNextPage();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Applies the parent's current mini-player inset as bottom list padding right at creation.
        onMiniPlayerInsetChanged(getTopInset());

        // Reads subscriptions once; a null map gives an empty set, and only then is the first page
        // requested, so the adapter is built with the snapshot in place.
        Subscriptions.observeOnce(getPodcastRepository().getAllSubscriptionsLiveData(), new androidx.lifecycle.Observer<Map>() {
            @Override
            public void onChanged(Map subscriptions) {
                initialSelection = subscriptions != null ? new HashSet<>(subscriptions.keySet()) : new HashSet<>();
                loadNextPage();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(this.getContext(), "PodchaserList");
    }

    private void showLoading() {
        // A first load shows the centered spinner; later pages show the thin top bar so the
        // existing rows stay visible.
        if (adapter == null) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            topProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        topProgressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean isMediaConnected() {
        // Reports a connection only once an adapter exists, i.e. after the first non-empty page.
        return adapter != null;
    }

    public final void loadNextPage() {
        // Skips the request while one is pending or when the last page said there are no more; a
        // null pageInfo always allows a load.
        if (!loadingPage && (pageInfo == null || pageInfo.hasMore())) {
            Context context = getContext();
            // Returns before setting loadingPage, so a detached fragment leaves no stuck loading
            // flag.
            if (context == null) {
                return;
            }

            loadingPage = true;
            showLoading();

            EpisodeFilter filter;
            if (pageInfo == null) {
                // First request is page 0; afterwards the index is the last page plus one, e.g.
                // after page 2 the next request is page 3, always 50 items in descending order.
                filter = new EpisodeFilter(50, 0, SortDirection.DESC);
            } else {
                filter = new EpisodeFilter(50, pageInfo.getPage() + 1, SortDirection.DESC);
            }
            getPodchaserManager().loadList(
                    listInfo.getId(),
                    filter,
                    (Callbacks.SuccessCallback<PodcastSourceResult>) result -> {
                        if (result != null) {
                            onPageLoaded(
                                    result.getItems(),
                                    result.getSource()
                            );
                        }
                    }, (Callbacks.ErrorCallback<ApiError>) apiError -> {
                        // Uses the context captured when the request was made to show the failure
                        // toast.
                        onLoadFailed(context);
                    });
        }
    }

    // Page has been loaded successfully.
    public final void onPageLoaded(List<ListItem> items, PageInfo pageInfo) {
        // Clears the flag and spinners before any early return, so the list can still request
        // pages afterwards.
        loadingPage = false;
        hideLoading();

        if (items == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Stored before the empty check, so even an empty first page records whether more pages
        // exist.
        this.pageInfo = pageInfo;

        if (adapter == null) {
            // An empty first page shows the empty state with its retry button and leaves the
            // adapter null.
            if (items.isEmpty()) {
                setEmptyStateVisible(true);
                return;
            }

            adapter = new EpisodeListAdapter(
                    listInfo,
                    items,
                    initialSelection,
                    new EpisodeListAdapter.Callbacks() {
                        @Override
                        public void onListEnd() {
                            // Reaching the end asks for the next page; loadNextPage itself ignores
                            // the call while a load is pending or no pages remain.
                            loadNextPage();
                        }

                        @Override
                        public void onSelectionModeStarted() {
                            // Ignored while loading, which includes while a bar is already open,
                            // because startSelectionActionMode sets loading to true.
                            if (isLoading()) {
                                return;
                            }
                            actionMode = startSelectionActionMode();
                            if (actionMode != null) {
                                actionMode.setTitle(Integer.toString(adapter.getSelectionCount()));
                            }
                        }

                        @Override
                        public void onSelectionCountChanged(int selectionCount) {
                            if (actionMode != null) {
                                actionMode.setTitle(Integer.toString(selectionCount));
                            }
                        }

                        @Override
                        public void onPodcastImageClicked(ImageView target, Podcast podcast) {
                            loadPodcastImage(target, podcast);
                        }

                        @Override
                        public void onEpisodeCollapseRequested(Episode episode) {
                            // A collapse request on an episode starts its download.
                            downloadEpisode(episode);
                        }

                        @Override
                        public void onEpisodeExpandRequested(Episode episode, Podcast podcast) {
                            // Saves the episode and podcast before toggling playback so the player
                            // can find them locally.
                            persistEpisodeAndPodcast(episode, podcast);
                            togglePlayPause(episode);
                        }

                        @Override
                        public void onEpisodeImageClicked(ImageView target, Episode episode, Podcast podcast) {
                            // Without a podcast there is nothing to open, so the tap does nothing.
                            if (podcast != null) {
                                persistEpisodeAndPodcast(episode, podcast);
                                openPodcastScreenWithImage(target, podcast);
                            }
                        }

                        @Override
                        public void onPodcastFollowToggled(Podcast podcast, boolean subscribe) {
                            // Following goes through ensureFeedUrlAndSubscribe and unfollowing
                            // through the podcast list store, both with null callbacks, so the UI
                            // gets no result back here.
                            if (subscribe) {
                                PodcastHelper.ensureFeedUrlAndSubscribe(
                                        getContext(),
                                        podcast,
                                        null,
                                        null
                                );
                            } else {
                                AppComponents.getInstance().getPodcastListStore(PodchaserListFragment.this.requireContext())
                                        .unsubscribe(podcast, null, null);
                            }
                        }

                        @Override
                        public void onEpisodeClicked(Episode episode, Podcast podcast) {
                            persistEpisodeAndPodcast(episode, podcast);
                            handleItemSelected(episode);
                        }
                    }
            );
            mRecyclerView.setAdapter(adapter);
            // Syncs the current player state into the new adapter, since playback events before
            // its creation were dropped.
            refreshControllerState();

        } else {
            // Later pages are appended to the existing adapter instead of replacing it.
            adapter.appendItems(items, true);
        }
    }

    @Override
    public void refreshControllerState() {
        super.refreshControllerState();
        PlaybackStateCompat state = getAudioRepository().getPlaybackState();
        // With no playback state there is nothing to show, so progress is not updated.
        if (state == null) {
            return;
        }
        updatePlaybackState(getAudioRepository().getMediaId(), state);
        updatePlaybackProgress();
    }

    public ActionMode startSelectionActionMode() {
        setLoading(true);
        // Sets loading first; ActionCallback clears it after an action or when the bar is
        // destroyed.
        return ((AppCompatActivity) requireActivity()).startSupportActionMode(actionCallback);
    }

    @Override
    public void onScreenSettingsChanged(PlaybackState playbackState, String key, String podcastId) {
    }

    @Override
    public void onPlayableIdsChanged(String[] playableSet) {
        if (adapter != null) {
            adapter.setSelectedEpisodeIds(playableSet);
        }
    }

    @Override
    public void onMiniPlayerInsetChanged(int position) {
        super.onMiniPlayerInsetChanged(position);
        // Bottom padding equals the inset, and clipToPadding false lets rows scroll through the
        // padded area so the last row can rise above the mini player.
        mRecyclerView.setPadding(0, 0, 0, position);
        mRecyclerView.setClipToPadding(false);
    }

    @Override
    public void onPodcastUpdated(String episodeId) {
        adapter.markEpisodeAsPlayed(episodeId);
    }

    @Override
    public void onEpisodeUpdated(String episodeId) {}

    @Override
    public void onPlaylistChanged(String episodeId) {}

    @Override
    public void onDownloadProgress(String episodeId, float downloadProgress) {
        if (adapter != null) {
            adapter.updateDownloadProgress(episodeId, downloadProgress);
        }
    }

    @Override
    public void onPlaybackStateChanged(String episodeId, int state) {
        super.onPlaybackStateChanged(episodeId, state);
        if (adapter == null) {
            return;
        }
        // Episodes in states -1 and 5 are deselected, 2 and 3 are selected, 1 only reaches
        // onPlaylistChanged, and any other state is ignored; onEpisodeUpdated and
        // onPlaylistChanged do nothing in this class.
        switch (state) {
            case -1:
            case 5: {
                adapter.deselectEpisode(episodeId);
                onEpisodeUpdated(episodeId);
                break;
            }
            case 1: {
                onPlaylistChanged(episodeId);
                break;
            }
            case 2:
            case 3: {
                adapter.selectEpisode(episodeId);
                break;
            }
        }
    }

    public void updatePlaybackState(String mediaId, PlaybackStateCompat state) {
        if (adapter == null) {
            return;
        }
        int playerState = state.getState();
        // With no media id, any shown progress is cleared by passing a null id and position 0.
        if (mediaId == null) {
            adapter.updateEpisodeProgress(null, playerState, 0L);
            return;
        }

        // Only states listed in activeStates carry a position; any other state clears progress
        // just like a missing media id.
        boolean isActiveState = AudioRepository.activeStates.contains(playerState);
        if (isActiveState) {
            adapter.updateEpisodeProgress(mediaId, playerState, state.getPosition());
        } else {
            adapter.updateEpisodeProgress(null, playerState, 0L);
        }
    }

    @Override
    public void onPlaybackProgress(String episodeId, long position, long duration) {
        adapter.updatePlaybackProgress(episodeId, position, duration);
    }

    public void clearSelection() {
        // Finishing the bar triggers onDestroyActionMode, which clears the adapter's selection and
        // the loading flag.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public int getTopInset() {
        // The inset comes from the parent fragment if it provides one, otherwise it is 0.
        Fragment frag = getParentFragment();
        if (frag instanceof MiniPlayerInsetProvider) {
            return ((MiniPlayerInsetProvider) frag).getMiniPlayerInset();
        } else {
            return 0;
        }
    }

    @Override
    public void playEpisodes(List<Episode> allEpisodes, Episode episode) {
        // Every displayed episode and podcast is saved first so the queue built from them refers
        // to stored rows.
        saveVisibleAndRun(() -> {
            PodcastHelper.saveQueueFromEpisode(getContext(), allEpisodes, episode, getSourceId(), null);
        });
    }

    @Override
    public List<Episode> getEpisodes() {
        if (adapter == null) {
            // Returns an empty list before the first page, and otherwise a new list each call, so
            // callers can't change the adapter's list.
            return Collections.emptyList();
        } else {
            return new ArrayList<>(adapter.getEpisodes());
        }
    }

    @Override
    public String getSourceId() {
        // The queue label is generic without a header, otherwise it is built from the header's
        // title.
        if (listInfo == null) {
            return getString(R.string.custom_queue);
        } else {
            return getString(R.string.based_on, listInfo.getTitle());
        }
    }

    public final void setEmptyStateVisible(boolean visible) {
        // Shows exactly one of the empty view and the list.
        emptyStateView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_podchaser_list;
    }

    public final void onLoadFailed(Context context) {
        // Resets the same state as onPageLoaded, so a later scroll or retry can request the page
        // again.
        loadingPage = false;
        hideLoading();
        Toast.makeText(context, R.string.cant_load_list, Toast.LENGTH_SHORT).show();
    }

    public void loadPodcastImage(ImageView container, Podcast podcast) {
        // TextUtils.isEmpty treats both null and "" as missing, in which case the feed URL is
        // looked up by podcast key before the screen opens.
        if (TextUtils.isEmpty(podcast.getFeedUrl())) {
            // Need to look up the feed URL.
            FeedUrlResolver.getInstance(container.getContext()).lookupFeedUrl(
                    podcast.getKey(),
                    new Callbacks.SuccessCallback<String>() {
                        @Override
                        public void onSuccess(String feedUrl) {
                            // The lookup may finish after the fragment is detached; then the
                            // result is dropped.
                            if (getContext() == null) {
                                return;
                            }
                            // The URL is stored on the podcast object, so a later tap on the same
                            // object skips the lookup.
                            podcast.setFeedUrl(feedUrl);
                            openPodcastScreenWithImage(container, podcast);
                        }
                    },
                    new Callbacks.ErrorCallback<ApiError>() {
                        @Override
                        public void onError(ApiError apiError) {
                            if (getContext() == null) {
                                return;
                            }
                            DebugLogger.error(
                                    "PodcastGuru",
                                    "unable to find feedurl for: " + podcast.getOwner()
                            );
                            Toast.makeText(
                                    requireContext(),
                                    R.string.error_no_podcast_found,
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    });
        } else {
            openPodcastScreenWithImage(container, podcast);
        }
    }

    public final void openPodcastScreenWithImage(ImageView container, Podcast podcast) {
        if (getActivity() == null) {
            return;
        }
        PodcastHelper.startActivityWithTransition(
                EpisodeListActivity.createPodcastIntent(getActivity(), podcast, false), getActivity(), container);
    }

    public final void persistEpisodeAndPodcast(Episode episode, Podcast podcast) {
        // Each id is recorded right after the save call is made, without waiting for it, so a
        // second tap never saves again.
        if (episode != null && !addedEpisodeIds.contains(episode.getEpisodeId())) {
            AppComponents.getInstance().getEpisodeRepository(requireContext()).saveEpisodeIfMissing(episode);
            addedEpisodeIds.add(episode.getEpisodeId());
        }

        if (podcast != null && !addedPodcastIds.contains(podcast.getKey())) {
            getPodcastRepository().savePodcast(podcast, null);
            addedPodcastIds.add(podcast.getKey());
        }
    }

    public final void persistAllAndRun(Runnable runnable) {
        // Only selected podcasts and episodes not yet recorded are passed on; an empty list still
        // runs the runnable after the saves complete.
        Set<Podcast> selectedPodcasts = adapter.getSelectedPodcasts();
        List<Podcast> podcastsToAdd =
                selectedPodcasts.stream()
                        .filter(p -> !addedPodcastIds.contains(p.getKey()))
                        .collect(Collectors.toList());
        List<Episode> selectedEpisodes = adapter.getSelectedEpisodes();
        List<Episode> episodesToAdd =
                selectedEpisodes.stream()
                        .filter(e -> !addedEpisodeIds.contains(e.getEpisodeId()))
                        .collect(Collectors.toList());
        subscribeAndSave(podcastsToAdd, episodesToAdd, runnable);
    }

    public final void saveVisibleAndRun(Runnable runnable) {
        List<Episode> episodes = new ArrayList<>();
        // Kept in a Set so a podcast shared by several rows is passed only once when the podcasts
        // are equal.
        Set<Podcast> podcasts = new HashSet<>();
        for (ListItem item : adapter.getItems()) {
            ListItem.EpisodeWithPodcast data = item.getEpisodeWithPodcast();
            // Items without episode data are skipped.
            if (data == null) {
                continue;
            }
            Episode episode = data.getEpisode();
            Podcast podcast = data.getPodcast();
            if (!addedEpisodeIds.contains(episode.getEpisodeId())) {
                episodes.add(episode);
            }
            if (!addedPodcastIds.contains(podcast.getKey())) {
                podcasts.add(podcast);
            }
        }
        subscribeAndSave(new ArrayList<>(podcasts), episodes, runnable);
    }

    public final void subscribeAndSave(List<Podcast> podcasts, List<Episode> episodes, Runnable runnable) {
        // Podcasts are saved first, episodes in that save's completion, and only after the episode
        // save reports back are the ids recorded and the runnable run; if either save never calls
        // back, the action does not run.
        getPodcastRepository().savePodcasts(
                podcasts,
                () -> AppComponents.getInstance().getEpisodeRepository(requireContext()).saveEpisodesIfMissing(
                        episodes,
                        null,
                        result -> {
                            addedPodcastIds.addAll(podcasts.stream().map(Podcast::getKey).collect(Collectors.toList()));
                            addedEpisodeIds.addAll(PodcastHelper.episodeIds(episodes));
                            runnable.run();
                        }
                )
        );
    }

    /**
     * Stores the header as the argument that onCreate reads back.
     */
    public static PodchaserListFragment newInstance(PodcastHeader listInfo) {
        PodchaserListFragment f = new PodchaserListFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_LIST_INFO", listInfo);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onEpisodeStatesUpdated(Set<String> episodeIds) {
        if (adapter == null) {
            return;
        }
        // Keeps only ids of episodes currently shown that are also in the changed set.
        List<String> currentEpisodeIds =
                adapter.getItems().stream()
                        .map(ListItem::getEpisodeWithPodcast)
                        .filter(Objects::nonNull)
                        .map(it -> it.getEpisode().getEpisodeId())
                        .filter(episodeIds::contains)
                        .collect(Collectors.toList());
        // No repository call is made when none of the changed episodes is on screen.
        if (currentEpisodeIds.isEmpty()) {
            return;
        }
        EpisodeStateRepository.getInstance(requireContext()).loadEpisodeStates(
                currentEpisodeIds,
                new Callbacks.SuccessCallback<List<EpisodeState>>() {
                    @Override
                    public void onSuccess(List<EpisodeState> episodeStates) {
                        // Keyed by episode id so the adapter can match each loaded state to its
                        // row.
                        Map<String, EpisodeProgress> stateMap = new HashMap<>(episodeStates.size());
                        for (EpisodeState state : episodeStates) {
                            stateMap.put(state.getEpisodeId(), state);
                        }
                        adapter.updateEpisodesFromMap(stateMap);
                    }
                },
                new Callbacks.ErrorCallback<ApiError>() {
                    @Override
                    public void onError(ApiError error) {
                        DebugLogger.warn("PodcastGuru", "Can't load episode state", error);
                    }
                }
        );
    }

    public final void markEpisodes(List<Episode> episodes, boolean asComplete) {
        // Observes the marking result once; when it emits, the states of the marked episodes are
        // reloaded into the list.
        Subscriptions.observeOnce(
                EpisodeStateRepository.getInstance(requireContext()).markEpisodesFinished(episodes, asComplete),
                new androidx.lifecycle.Observer<Object>() {
                    @Override
                    public void onChanged(Object isUpdated) {
                        onEpisodeStatesUpdated(PodcastHelper.episodeIdSet(episodes));
                    }
                }
        );
    }
}
