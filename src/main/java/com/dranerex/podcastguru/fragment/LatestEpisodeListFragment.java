/*
 * Shows episodes from all subscribed podcasts in one list, loaded and filtered by an
 * EpisodeFilterViewModel. onCreate subscribes to the view model's loading, filtered-episode and
 * subscription streams, and each of them ends in a reload through refreshEpisodes. Filtered
 * results are wrapped as EpisodeItem and passed to the superclass renderer. When the list is
 * empty, a placeholder view replaces it. The options menu shows or hides genre filter chips and
 * two paired items, and isFilterOptionsHidden lets a later load rebuild that menu once episodes
 * exist. A shared action-mode callback applies batch actions to the selected episodes.
 */
package com.dranerex.podcastguru.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.EditTagsActivity;
import com.dranerex.podcastguru.model.GenreTag;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import unnamed.EpisodeFilterViewModel;
import unnamed.EpisodeItem;
import androidx.lifecycle.Observer;
import com.dranerex.podcastguru.model.Episode;
import unnamed.ErrorEvent;
import unnamed.PlaybackState;
import unnamed.PodcastHelper;

public class LatestEpisodeListFragment extends MultiPodcastEpisodeListFragment {

    /**
     * Assigned in onViewCreated; onEpisodesLoaded and the swipe refresh listener both stop its
     * spinner.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Scoped to this fragment through ViewModelProvider(this), so it outlives view recreation,
     * while view-bound observers are registered again in onViewCreated.
     */
    private EpisodeFilterViewModel viewModel;
    /**
     * Inflated on first use by showWelcomeView and reused afterwards; emptyView follows the same
     * pattern.
     */
    private View welcomeView;
    private GenreFilterChips genreFilter;
    private SearchView searchView;
    private View emptyView;
    /**
     * Set by onPrepareOptionsMenu when both genre filter items were hidden; onEpisodesLoaded reads
     * it to decide whether the menu must be rebuilt.
     */
    private boolean isFilterOptionsHidden;

    @Override
    public String getSourceId() {
        return getString(R.string.based_on, getString(R.string.latest));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_latest;
    }

    /**
     * Always true, so updateOfflineView's branch depends only on whether the adapter holds
     * episodes.
     */
    public boolean canShowOffline() {
        return (true);
    }

    EpisodeFilterViewModel getViewModel() {
        return viewModel;
    }

    SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * With episodes loaded, only a banner is shown over the list. With none, the banner is hidden
     * and the list area is replaced by an offline component whose button switches the parent
     * screen to its offline tab.
     */
    private void updateOfflineView() {
        if (canShowOffline() && !this.m_episodeAdapter.isEmpty()) {
            PodcastHelper.animateBanner(getBannerView(), true);
        } else {
            PodcastHelper.animateBanner(getBannerView(), false);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.component_offline, getExceptionContainer(), false);

            Button browseOfflineButton = view.findViewById(R.id.button_browse_offline);
            browseOfflineButton.setVisibility(View.VISIBLE);
            browseOfflineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The parent can be null once the fragment is detached; the cast assumes the
                    // host is a MyPodcastsFragment.
                    MyPodcastsFragment parent = (MyPodcastsFragment) getParentFragment();
                    if (parent == null) {
                        return;
                    }

                    parent.jumpToOfflineTab();
                }
            });
            showExceptionView(view);
        }
    }

    @Override
    public void showEmptyState() {
        // With subscriptions, an empty list means no recent episodes, possibly only for the chosen
        // genre; without any, the onboarding welcome view is shown instead.
        if (getUserSettings().hasSubscriptions() == true) {
            showEmptyView();
        }
        else {
            showWelcomeView();
        }
    }

    @Override
    public void maybeShowNoDownloads(boolean isOffline, boolean isAnnexEnabled) {
        // Both arguments are ignored; the choice rests on the adapter contents alone.
        updateOfflineView();
    }

    @Override
    public void setCompletedFilter(boolean hideCompleted) {
        // The argument is not read here; the stored value comes from setHideListened, and this
        // only requests a non-forced reload.
        refreshEpisodes(false);
    }

    @Override
    public boolean isFilterEnabled() {
        return false;
    }

    @Override
    public void setNewestFirst(boolean newestFirst) {
        // Stored under the "latest" key, which isSortOldestFirst reads back inverted; no reload
        // happens here, applySortOrder triggers it.
        getPodcastStore().setSortNewestFirst("latest", newestFirst);
    }

    @Override
    public void onFetchCancelled() {
    }

    @Override
    public boolean isSortOldestFirst() {
        return !getPodcastStore().isSortNewestFirst("latest");
    }

    @Override
    public void applySortOrder(boolean oldestFirst) {
        // The argument is not passed on; refreshEpisodes rereads the direction from the store, so
        // setNewestFirst must run first.
        refreshEpisodes(true);
    }

    @Override
    public void onScreenSettingsChanged(PlaybackState state, String loadedFeedUrl, String loadedPodcastTitle) {
        // Settings changes for other playback screens are ignored.
        if (state != PlaybackState.LATEST) {
            return;
        }

        refreshEpisodes(true);
    }

    @Override
    public ActionMode.Callback createActionModeCallback() {
        return mActionModeCallback;
    }

    private void showEmptyView() {
        // Inflated without attaching to the container, so showExceptionView is what places it.
        if (emptyView == null) {
            LayoutInflater inflater = getLayoutInflater();
            emptyView = inflater.inflate(R.layout.component_latest_empty, getExceptionContainer(), false);
        }

        TextView header = emptyView.findViewById(R.id.title);
        // The header is reset on every call because the tag filter can change between showings.
        if (viewModel.isTagFiltered()) {
            header.setText(R.string.no_recent_for_genre_header);
        }
        else {
            header.setText(R.string.no_recent_header);
        }

        showExceptionView(emptyView);
    }

    private void showWelcomeView() {
        // The button's click handler, set in onViewCreated, expands the search view.
        findPodcastsButton.show();

        if (welcomeView == null) {
            LayoutInflater inflater = getLayoutInflater();
            welcomeView = inflater.inflate(R.layout.component_welcome_latest, getExceptionContainer(), false);
            ImageView flowerImage = welcomeView.findViewById(R.id.flower_view);
            flowerImage.setImageResource(R.drawable.img_firstrun_pcg_flower_v_2);
        }

        showExceptionView(welcomeView);
    }

    @Override
    public void setHideListened(boolean newValue) {
        // The hide-completed flag for this list is kept in the stats manager, separate from the
        // other lists.
        getStatsManager().setHideCompletedLatest(newValue);
    }

    @Override
    public boolean shouldHidePlayed() {
        return getStatsManager().isHideCompletedLatest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(EpisodeFilterViewModel.class);

        viewModel.getLoadingLiveData().observe(this, new Observer<ErrorEvent<Boolean>>() {
            @Override
            public void onChanged(ErrorEvent<Boolean> loading) {
                // Events already marked handled are skipped; an event's value becomes the
                // forceUpdate flag of the reload.
                if (!loading.isHandled()) {
                    refreshEpisodes(loading.getValue());
                }
            }
        });

        viewModel.getFilteredEpisodesLiveData().observe(this, new androidx.lifecycle.Observer<EpisodeFilterViewModel.EpisodeListState>() {
            @Override
            public void onChanged(EpisodeFilterViewModel.EpisodeListState state) {
                // Each Episode is wrapped one-to-one in an EpisodeItem for the adapter, and the
                // filtered flag is passed through unchanged.
                List<EpisodeItem> items = state.getEpisodes().stream().map(episode -> new EpisodeItem(episode)).collect(Collectors.toList());
                onEpisodesLoaded(items, state.isFiltered());
            }
        });

        viewModel.getSubscriptionInfo().observe(this, update -> {
            // Subscription changes that arrive while the fragment is not resumed cause no reload.
            if (isResumed()) {
                refreshEpisodes(false);
            }
        });
    }

    @Override
    public void refreshEpisodes(boolean forceUpdate) {
        // Without a context the fragment is not attached, so no load is started.
        if (getContext() == null) {
            return;
        }

        // The view model takes a newest-first flag, the inverse of the stored oldest-first answer.
        viewModel.loadEpisodes(forceUpdate, !isSortOldestFirst());
    }

    @Override
    public void onEpisodesLoaded(List<EpisodeItem> items, boolean isFiltered) {
        // The superclass renders the items before the refresh spinner is stopped.
        dismissFetchingDialog();
        super.onEpisodesLoaded(items, isFiltered);
        swipeRefreshLayout.setRefreshing(false);

        // For example, if a first load returned nothing, both filter items were hidden and the
        // flag set. A later load with 10 episodes invalidates the menu, and onPrepareOptionsMenu
        // then shows the items and clears the flag.
        if (isFilterOptionsHidden && viewModel.hasEpisodes()) {
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        menuInflater.inflate(R.menu.options_fragment_latest, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The two paired items pass true or false to the view model. The menu is then rebuilt, and
        // onPrepareOptionsMenu picks which of the pair is visible from
        // viewModel.isAutoDownloadEnabled.
        if (id == R.id.menu_enable_group_by_podcast) {
            viewModel.refreshEpisodes(true);
            requireActivity().invalidateOptionsMenu();
            return true;
        } else if (id == R.id.menu_disable_group_by_podcast) {
            viewModel.refreshEpisodes(false);
            requireActivity().invalidateOptionsMenu();
            return true;
        } else if (id == R.id.menu_show_filter_by_genre) {
            // The pair holds the set of available tags (first) and a flag handed to updateTags
            // (second). With no result or no tags, a toast is shown and the chips stay hidden.
            Pair<Set<String>, Boolean> result = (Pair<Set<String>, Boolean>) viewModel.getFilterResultLiveData().getValue();
            if (result == null || result.first.isEmpty()) {
                Toast.makeText(requireContext(), R.string.add_tags_to_enable_filters, Toast.LENGTH_SHORT).show();
                return true;
            }

            // The last saved genre is restored, the enabled state is persisted, and the filter is
            // applied without the manual-refresh flag before the chips show that tag as selected.
            GenreTag currentTag = getUserSettings().getLatestGenreFilter();
            getUserSettings().setLatestFilterEnabled(true);
            viewModel.setTagFilter(currentTag, false);
            genreFilter.show();
            genreFilter.setSelectedTag(currentTag);
            requireActivity().invalidateOptionsMenu();
            return true;
        } else if (id == R.id.menu_hide_filter_by_genre) {
            getUserSettings().setLatestFilterEnabled(false);
            genreFilter.hide();
            // Hiding clears the tag filter with manualRefresh true, so the unfiltered list is
            // reloaded.
            viewModel.setTagFilter(null, true);
            requireActivity().invalidateOptionsMenu();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any in-flight load is cancelled when the fragment leaves the foreground.
        viewModel.cancelEpisodeLoad();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem != null) {
            // Cached for the find-podcasts button; it stays null until the menu is first prepared.
            searchView = (SearchView) searchItem.getActionView();
        }

        if (viewModel.isAutoDownloadEnabled()) {
            setMenuItemVisible(menu.findItem(R.id.menu_enable_group_by_podcast), false);
            setMenuItemVisible(menu.findItem(R.id.menu_disable_group_by_podcast), true);
        } else {
            setMenuItemVisible(menu.findItem(R.id.menu_enable_group_by_podcast), true);
            setMenuItemVisible(menu.findItem(R.id.menu_disable_group_by_podcast), false);

        }

        // The filter items stay offered while a tag filter is active, even if it matched nothing,
        // so it can still be removed. With no filter and no episodes, both items are hidden.
        if ((viewModel.isTagFiltered() || viewModel.hasEpisodes())) {
            boolean showingFilter = getUserSettings().isLatestFilterEnabled();
            setMenuItemVisible(menu.findItem(R.id.menu_show_filter_by_genre), !showingFilter);
            setMenuItemVisible(menu.findItem(R.id.menu_hide_filter_by_genre), showingFilter);
            this.isFilterOptionsHidden = false;
        }
        else {
            setMenuItemVisible(menu.findItem(R.id.menu_show_filter_by_genre), false);
            setMenuItemVisible(menu.findItem(R.id.menu_hide_filter_by_genre), false);
            this.isFilterOptionsHidden = true;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        findPodcastsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the search field; nothing happens if the menu has not been prepared yet.
                if (searchView != null)
                    searchView.setIconified(false);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new LatestEpisodeRefreshListener(this));

        // Chip selections go straight to the view model, and the edit action opens the tag editor
        // screen.
        genreFilter = new GenreFilterChips(this, view, new GenreFilterChips.FilterListener() {
            @Override
            public void onTagSelected(GenreTag selectedTag, boolean manualRefresh) {
                viewModel.setTagFilter(selectedTag, manualRefresh);
            }

            @Override
            public void onEditTagsClicked() {
                Intent intent = new Intent(getContext(), EditTagsActivity.class);
                startActivity(intent);
            }
        });
        // The chips start hidden with the view model's current tag preselected; the observer below
        // shows them once tags exist and the filter setting is on.
        genreFilter.hide();
        genreFilter.setSelectedTag(viewModel.getTagFilter());

        // Bound to the view lifecycle so the observer stops when the view is destroyed while the
        // fragment lives on.
        viewModel.getFilterResultLiveData().observe(getViewLifecycleOwner(), (Observer<Pair<Set<String>, Boolean>>) result -> {
            genreFilter.updateTags(result.first, result.second);

            // If the user has enabled the filter, show it.
            if (!result.first.isEmpty() && getUserSettings().isLatestFilterEnabled()
                    && !genreFilter.isVisible()) {
                genreFilter.show();
            }
        });
    }

    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            requireActivity().getMenuInflater().inflate(R.menu.cm_fragment_episode_list, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returns false because the menu is not changed after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            // Captured once for the two done/new branches; the other branches query the adapter
            // again.
            List<Episode> selected = getEpisodeAdapter().getSelectedEpisodes();
            if (menuItem.getItemId() == R.id.menu_mark_done) {
                viewModel.setEpisodesDone(selected, true);
            } else if (menuItem.getItemId() == R.id.menu_mark_new) {
                viewModel.setEpisodesDone(selected, false);
            } else if (menuItem.getItemId() == R.id.menu_download || menuItem.getItemId() == R.id.menu_download2) {
                downloadEpisodes(getEpisodeAdapter().getSelectedEpisodes());
            } else if (menuItem.getItemId() == R.id.menu_share_episode) {
                shareEpisodes(getEpisodeAdapter().getSelectedEpisodes());
            } else if (menuItem.getItemId() == R.id.menu_add_to_playlist) {
                showPlaylistPicker(getEpisodeAdapter().getSelectedEpisodes());
            } else if (menuItem.getItemId() == R.id.menu_play_next) {
                enqueueEpisodes(getEpisodeAdapter().getSelectedEpisodes(), false);
            } else if (menuItem.getItemId() == R.id.menu_mass_select){
                getEpisodeAdapter().setAllSelected(true);
                getActionMode().setTitle(Integer.toString(getEpisodeAdapter().getSelectedCount()));
                return true;
            }

            // Every other item, including unmatched ids, clears the selection and finishes the
            // mode after 500 ms. The adapter is refreshed immediately below, so the list updates
            // before the selection disappears.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    m_episodeAdapter.clearSelection();
                    m_episodeAdapter.setAnimationDuration(500L);
                    setLoading(false);
                    getActionMode().finish();
                }
            }, 500L);
            getEpisodeAdapter().notifyDataSetChanged();

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Closing the mode by any route resets the selection, animation duration and loading
            // state, just as the delayed task does.
            m_episodeAdapter.clearSelection();
            m_episodeAdapter.setAnimationDuration(500L);
            setLoading(false);
        }
    };
}
