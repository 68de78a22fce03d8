/*
 * Shows one podcast's episodes in a RecyclerView backed by MixedEpisodeListAdapter and fed by a
 * fragment-scoped PodcastEpisodeListViewModel. onCreate observes loading, episode batches and
 * subscribed ids. A loaded batch is passed on with its refresh flag, and a failure shows an error
 * with a retry button. The public actionMode, episodeAdapter, viewModel and handler fields are
 * shared with EpisodeActionModeCallback and EpisodeItemListener, which drive selection. Options
 * menu items store a per-podcast hide-completed choice, confirm marking all episodes completed,
 * fetch the RSS feed or open podcast settings. onPause drops any pending selection and cancels the
 * view model's tasks.
 */
package com.dranerex.podcastguru.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.kitchensink.dialog.ConfirmationDialogFragment;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.settings.PodcastSettingsActivity;
import com.dranerex.podcastguru.fragment.base.BaseSequentialEpisodeListFragment;
import com.dranerex.podcastguru.model.Podcast;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import unnamed.DbResult;
import unnamed.DialogResultListener;
import com.dranerex.podcastguru.fragment.MultiPodcastEpisodeListFragment.DividerDecoration;
import unnamed.MixedEpisodeListAdapter;
import unnamed.PodcastEpisodeListViewModel;
import unnamed.PlaybackState;
import unnamed.PodcastDetailViewModel;
import unnamed.EventObserver;
import unnamed.EpisodeAdapterBase;
import unnamed.InfiniteScrollListener;

/**
 * Shows the episodes of a podcast.
 */
public class PodcastEpisodeListFragment extends BaseSequentialEpisodeListFragment
        implements DialogResultListener {

    /**
     * Set by EpisodeItemListener when a selection starts and finished by the action mode callback
     * or by setEpisodeList; it stays null until a selection has started.
     */
    public ActionMode actionMode;
    /**
     * Replaced in onCreateView, so each new view gets its own adapter.
     */
    public MixedEpisodeListAdapter episodeAdapter;
    public PodcastEpisodeListViewModel viewModel;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; the
     * action mode callback uses it for its 800 ms delay.
     */
    public final Handler handler = new Handler();

    /**
     * Read once by getInitialEpisodeId and cleared again in onPause.
     */
    public String pendingSelection;
    /**
     * Set each time the view is created and cleared by the first getScrollTargetPosition call that
     * gets past its null checks.
     */
    public boolean needsScroll;
    /**
     * Read in onPrepareOptionsMenu to show or hide the settings item.
     */
    public boolean showPodcastSettings = false;

    /**
     * One callback instance is reused for every action mode this fragment starts.
     */
    public final ActionMode.Callback actionModeCallback =
            new EpisodeActionModeCallback(
                    this);

    private void showEpisodes() {
        // Swaps the error container out for the list; setEpisodeList calls this before filling the
        // adapter.
        getRecyclerView().setVisibility(View.VISIBLE);
        getExceptionContainer().setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        PodcastEpisodeListFragment fragment = this;
        // The retry button shows the fetching dialog first and then asks the view model for a
        // non-forced RSS fetch.
        showErrorWithButton(getString(R.string.error_no_episodes_found),
                getString(R.string.error_no_episodes_try_again),
                () -> {
            fragment.showFetchingDialog();
            fragment.viewModel.fetchFromRss(false);
        });
    }

    @Override
    public void onScreenSettingsChanged(PlaybackState screen, String podcastId, String settingId) {
        // Only settings for the podcast screen reload episodes, and only when they belong to the
        // podcast shown here; Objects.equals also copes with a null podcastId.
        if (screen != PlaybackState.PODCAST) return;
        if (viewModel.getPodcast() == null) return;
        if (Objects.equals(podcastId, viewModel.getPodcast().getKey())) {
            refreshEpisodes(true);
        }
    }

    @Override
    public void onDialogCancelled(String tag) {
    }

    @Override
    public void onDialogConfirmed(String tag) {
        // The tag is not checked, so any confirmed dialog that reports here marks all episodes
        // completed.
        viewModel.markAllCompleted();
    }

    public boolean isMultiPodcastList() {
        return false;
    }

    @Override
    public void onFetchCancelled() {
        // Cancels the view model's tasks when the user cancels the fetching dialog.
        viewModel.cancelTasks();
    }

    @Override
    public ActionMode.Callback createActionModeCallback() {
        return actionModeCallback;
    }

    public final InfiniteScrollListener.Callback getScrollCallback() {
        // Infinite scrolling is only wired up when the hosting activity implements the callback;
        // otherwise null is returned and onCreateView adds no scroll listener.
        if (getActivity() instanceof InfiniteScrollListener.Callback) {
            return (InfiniteScrollListener.Callback) getActivity();
        }
        return null;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new DividerDecoration(requireContext(), R.drawable.divider_fragment_episode_list);
    }

    @Override
    public EpisodeAdapterBase getEpisodeAdapter() {
        return episodeAdapter;
    }

    public void refreshEpisodes() {
        viewModel.toggleSubscription();
    }

    @Override
    public String getSourceId() {
        // With no podcast the custom queue label is returned; otherwise the "based on" string is
        // formatted with the podcast owner.
        Podcast podcast = viewModel.getPodcast();
        if (podcast == null) {
            return getString(R.string.custom_queue);
        }
        return getString(R.string.based_on, podcast.getOwner());
    }

    @Override
    public String getInitialEpisodeId() {
        // Return the pending selection once and clear it.
        String episodeKey = pendingSelection;
        // Clearing here means a second call returns null, so the initial selection is applied at
        // most once.
        pendingSelection = null;
        return episodeKey;
    }

    /**
     * Shows or hides podcast settings in Action bar.
     */
    public void setShowPodcastSettings(boolean show) {
        showPodcastSettings = show;

        if (getActivity() != null) {
            // Invalidating makes the menu run onPrepareOptionsMenu again, which reads the flag;
            // when detached the flag is only stored and takes effect on the next menu preparation.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Launches podcast settings activity.
     */
    public void openPodcastSettings() {
        startActivity(PodcastSettingsActivity
                .createIntent(getContext(), viewModel.getPodcast()));
    }

    /**
     * Sets the episode to select when the list is next shown.
     * @param episodeKey episode key.
     */
    public void setPendingSelection(String episodeKey) {
        this.pendingSelection = episodeKey;
    }

    /**
     * Refreshes podcast data.
     * @param podcast new podcast data.
     */
    public void updatePodcast(Podcast podcast) {
        // The menu is invalidated because share visibility depends on isPodcastAvailable.
        viewModel.setPodcast(podcast);
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public ViewGroup getContentView() {
        // Walks two parents up from the root view, so the root must sit at least two ViewGroups
        // deep.
        return (ViewGroup) getRootView().getParent().getParent();
    }

    @Override
    public int getScrollTargetPosition() {
        // NO_POSITION means there is nothing to scroll to; it is also returned before the view
        // model or adapter is ready.
        if (viewModel.getPodcast() == null || getContext() == null || episodeAdapter == null)
            return RecyclerView.NO_POSITION;

        if (!needsScroll) {
            return RecyclerView.NO_POSITION;
        }

        // Cleared before the lookup, so at most one scroll target is found per created view, even
        // when no episode id is stored.
        needsScroll = false;

        // Convert the stored episode id to a position.
        String podcastKey = viewModel.getPodcast().getKey();
        // The podcast store's last played episode for this podcast is the target; findPosition's
        // result is returned unchanged.
        String episodeId = getPodcastStore().getLastPlayedEpisode(podcastKey);
        if (TextUtils.isEmpty(episodeId)) {
            return RecyclerView.NO_POSITION;
        }

        return episodeAdapter.findPosition(episodeId);
    }

    public final void confirmMarkAllCompleted() {
        // Shown through the child fragment manager with the tag "mark_all_completed" and a fixed
        // fragment tag.
        ConfirmationDialogFragment.newInstance(
                "mark_all_completed",
                R.string.confirm_mark_all_completed,
                R.string.confirm_mark_all_completed_msg,
                R.string.mark_all,
                R.string.cancel,
                R.style.DialogMessageText)
                .show(getChildFragmentManager(),
                        "ConfirmationDialogFragment");
    }

    @Override
    public void onEpisodeUpdated(String episodeId) {
    }

    @Override
    public void refreshEpisodes(boolean force) {
        // Results arrive through the episodes live data observer set up in onCreate, not as a
        // return value.
        viewModel.loadEpisodes(force);
    }

    @Override
    public void onPlaylistChanged(String playlistId) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter exists here before any view, and onCreateView replaces it.
        episodeAdapter = new MixedEpisodeListAdapter(getContext(), false);
        // Scoped to this fragment, so the action mode callback and item listener reach the same
        // view model through the public field.
        viewModel = new ViewModelProvider(this)
                .get(PodcastEpisodeListViewModel.class);
        // True shows the fetching dialog and false dismisses it.
        viewModel.getLoadingLiveData().observe(this, new EventObserver<Boolean>() {
            @Override
            public void onValue(Boolean b) { onLoadingChanged(b); }

            public void onLoadingChanged(Boolean b) {
                if (b.booleanValue()) {
                    PodcastEpisodeListFragment.this.showFetchingDialog();
                } else {
                    PodcastEpisodeListFragment.this.dismissFetchingDialog();
                }
            }
        });
        // Observed with the fragment, not its view, as lifecycle owner; a failed result shows an
        // error whose retry reloads without forcing.
        viewModel.getEpisodesLiveData().observe(this, (dbResult) -> {
            DbResult result = (DbResult) dbResult;
            if (result.isSuccess()) {
                onEpisodesLoaded(((PodcastEpisodeListViewModel.EpisodeBatch) result.getData()).getEpisodes(),
                        ((PodcastEpisodeListViewModel.EpisodeBatch) result.getData()).isRefresh());
            } else {
                showErrorWithButton(getString(R.string.error_fetching_episodes),
                        getString(R.string.error_unexpected),
                        () -> refreshEpisodes(false));
            }
        });
        // Pushes subscription changes into the adapter so each row's subscribed state follows the
        // view model.
        viewModel.getSubscribedIdsLiveData().observe(this, new androidx.lifecycle.Observer<Set<String>>() {
            @Override
            public void onChanged(Set<String> set) { updateSubscribedIds(set); }

            public void updateSubscribedIds(Set<String> set) {
                if (PodcastEpisodeListFragment.this.getEpisodeAdapter() != null) {
                    PodcastEpisodeListFragment.this.getEpisodeAdapter().setSubscribedIds(set);
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.options_fragment_episode_list, menu);
        // Share podcast is visible only when the view model reports the podcast as available.
        menu.findItem(R.id.menu_share_podcast).setVisible(viewModel.isPodcastAvailable());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base view is built so the first scroll target query after creation may
        // jump to the last played episode.
        needsScroll = true;

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A fresh adapter for each view replaces the one made in onCreate.
        episodeAdapter = new MixedEpisodeListAdapter(getContext(), false);
        getRecyclerView().setAdapter(episodeAdapter);

        InfiniteScrollListener.Callback scrollCallback = getScrollCallback();
        if (scrollCallback != null) {
            getRecyclerView()
                    .addOnScrollListener(new InfiniteScrollListener(requireContext(), scrollCallback));
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Without a podcast every item is consumed with no action, including ones the superclass
        // would handle.
        if (viewModel.getPodcast() == null)
            return true;

        switch (menuItem.getItemId()) {
            case R.id.menu_filter_completed: {
                // Both filter items store the hide-completed choice for this podcast and then
                // reload without forcing.
                setHideListened(true);
                refreshEpisodes(false);
                break;
            }
            case R.id.menu_show_all_episodes: {
                setHideListened(false);
                refreshEpisodes(false);
                break;
            }
            case R.id.menu_mark_all_done: {
                confirmMarkAllCompleted();
                break;
            }
            case R.id.menu_refresh: {
                // Starts a non-forced RSS fetch and shows the fetching dialog, which loading
                // events later dismiss.
                viewModel.fetchFromRss(false);
                showFetchingDialog();
                break;
            }

            case R.id.menu_podcast_settings:
                openPodcastSettings();
                break;

            default: {
                return super.onOptionsItemSelected(menuItem);
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clear any pending selection.
        setPendingSelection(null);

        // Cancel any running tasks.
        viewModel.cancelTasks();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (this.getContext() != null && viewModel.getPodcast() != null) {
            // Exactly one of the filter and show-all items is visible, based on the stored choice;
            // the sort items are always hidden, and nothing changes without a context and a
            // podcast.
            if (getStatsManager().isHideCompletedForPodcast(viewModel.getPodcast().getKey())) {
                menu.findItem(R.id.menu_filter_completed).setVisible(false);
                menu.findItem(R.id.menu_show_all_episodes).setVisible(true);
            } else {
                menu.findItem(R.id.menu_filter_completed).setVisible(true);
                menu.findItem(R.id.menu_show_all_episodes).setVisible(false);
            }
            menu.findItem(R.id.menu_sort_newest_first).setVisible(false);
            menu.findItem(R.id.menu_sort_oldest_first).setVisible(false);

            menu.findItem(R.id.menu_podcast_settings).setVisible(showPodcastSettings);
        }
    }

    @Override
    public void onViewCreated(View itemView, Bundle savedInstanceState) {
        super.onViewCreated(itemView, savedInstanceState);
        PodcastDetailViewModel detailViewModel =
                new ViewModelProvider(requireActivity()).get(PodcastDetailViewModel.class);
        // Refresh events go to the activity-scoped PodcastDetailViewModel so that other parts of
        // the activity see the updated podcast; the view lifecycle owner drops this observer when
        // the view is destroyed.
        viewModel.getRefreshLiveData().observe(getViewLifecycleOwner(), new EventObserver<Podcast>() {
            @Override
            public void onValue(Podcast p) { updateDetailPodcast(p); }

            public void updateDetailPodcast(Podcast p) {
                detailViewModel.setPodcast(p);
            }
        });
    }

    @Override
    public void showEmptyMessage() {
        // The empty state here is an empty adapter, not an error view.
        episodeAdapter.setItems(Collections.emptyList());
    }

    @Override
    public boolean shouldRefreshOnResume() {
        // Only a settings change reported by the view model triggers a refresh on resume.
        return viewModel.hasSettingsChanged();
    }

    @Override
    public void setEpisodeList(List episodes) {
        if (actionMode != null) {
            // Any open selection is ended before the items change, so it never refers to rows of
            // the old list.
            actionMode.finish();
        }
        showEpisodes();
        episodeAdapter.setItems(episodes);
        // Set after the action mode is finished so that the 500 ms restore in onDestroyActionMode
        // does not replace it.
        episodeAdapter.setAnimationDuration(250L);
        episodeAdapter.setListener(new EpisodeItemListener(this));
    }

    @Override
    public void setHideListened(boolean bl) {
        // Needs a non-null podcast; onOptionsItemSelected returns early without one.
        getStatsManager().setHideCompletedForPodcast(bl, viewModel.getPodcast().getKey());
    }

    @Override
    public boolean shouldHidePlayed() {
        return viewModel.isSubscribed();
    }
}
