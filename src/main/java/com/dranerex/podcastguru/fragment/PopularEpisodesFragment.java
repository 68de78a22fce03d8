/*
 * Lists popular episodes held by a PopularEpisodesViewModel, narrowed by the user's language
 * filter, on top of the shared multi-podcast episode list. onCreateView creates the view model and
 * observes both its episode list and its language filter, so a change to either calls
 * refreshEpisodeList, which chooses between the offline view, a filter message, the list, the
 * empty state or a spinner. refreshEpisodes starts a load only when none is running, and onPause
 * cancels it. Language choices from the filter dialog are written to the settings store, and
 * selection-mode actions on the list are handled by a nested ActionMode callback.
 */
package com.dranerex.podcastguru.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModelProvider;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.MainActivity;
import com.dranerex.podcastguru.dialog.LanguageFilterDialogFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import unnamed.AppComponents;
import unnamed.AndroidUtils;
import unnamed.EpisodeItem;
import unnamed.LanguageFilters;
import unnamed.PlaybackState;
import unnamed.PodcastHelper;
import unnamed.PopularEpisodesViewModel;

public class PopularEpisodesFragment extends MultiPodcastEpisodeListFragment
        implements LanguageFilterDialogFragment.LanguageFilterListener {

    /**
     * Created in onCreateView; every method that reads episodes or the filter goes through it, so
     * they can only run after the view has been created.
     */
    public PopularEpisodesViewModel viewModel;

    /**
     * Static nested class holding an explicit reference to the fragment; it handles the contextual
     * menu shown while episodes are selected.
     */
    private static class ActionModeCallback implements ActionMode.Callback {

        private final PopularEpisodesFragment episodesFragment;

        ActionModeCallback(PopularEpisodesFragment episodesFragment) {
            this.episodesFragment = episodesFragment;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // Puts the episode-list contextual menu into the action mode bar.
            episodesFragment.requireActivity().getMenuInflater().inflate(R.menu.cm_fragment_episode_list, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }

        /**
         * Each branch applies its action to the current selection. Mass select returns early and
         * keeps the mode open, with the title set to the selected count; every other item,
         * including an unmatched id, clears the selection at once and schedules a cleanup 500 ms
         * later.
         */
        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.menu_mark_done) {

                AppComponents.getInstance().getPlaybackHistory(episodesFragment.requireContext()).markEpisodesFinished(
                        episodesFragment.getEpisodeAdapter().getSelectedEpisodes(), true);

            } else if (menuItem.getItemId() == R.id.menu_mark_new) {
                AppComponents.getInstance().getPlaybackHistory(episodesFragment.requireContext()).markEpisodesFinished(
                        episodesFragment.getEpisodeAdapter().getSelectedEpisodes(), false);

            } else if (menuItem.getItemId() == R.id.menu_download ||
                    menuItem.getItemId() == R.id.menu_download2) {
                // Both download ids run the same download of the selection.
                episodesFragment.downloadEpisodes(
                        episodesFragment.getEpisodeAdapter().getSelectedEpisodes());

            } else if (menuItem.getItemId() == R.id.menu_add_to_playlist) {
                episodesFragment.showPlaylistPicker(episodesFragment.getEpisodeAdapter().getSelectedEpisodes());

            } else if (menuItem.getItemId() == R.id.menu_mass_select) {
                episodesFragment.getEpisodeAdapter().setAllSelected(true);
                episodesFragment.getActionMode().setTitle(Integer.toString(episodesFragment.getEpisodeAdapter().getSelectedCount()));
                return true;

            } else if (menuItem.getItemId() == R.id.menu_play_next) {
                episodesFragment.enqueueEpisodes(episodesFragment.getEpisodeAdapter().getSelectedEpisodes(), false);

            } else if (menuItem.getItemId() == R.id.menu_share_episode) {
                episodesFragment.shareEpisodes(episodesFragment.getEpisodeAdapter().getSelectedEpisodes());
            }
            // After 500 ms the selection is cleared again, the adapter animation duration is set
            // to 500 ms, loading is turned off and the action mode is finished.
            episodesFragment.mHandler.postDelayed(() -> {

                episodesFragment.m_episodeAdapter.clearSelection();
                episodesFragment.m_episodeAdapter.setAnimationDuration(500L);
                episodesFragment.setLoading(false);
                episodesFragment.getActionMode().finish();
            }, 500);
            // Runs at once, before the delayed block above.
            episodesFragment.getEpisodeAdapter().clearSelection();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {

            // Called whenever the mode ends, including after the delayed finish above, so the same
            // adapter reset also happens here.
            episodesFragment.m_episodeAdapter.setAnimationDuration(500L);
            episodesFragment.m_episodeAdapter.clearSelection();
            episodesFragment.setLoading(false);
        }
    }

    /**
     * One callback instance per fragment, returned by createActionModeCallback.
     */
    public final ActionMode.Callback actionModeCallback = new ActionModeCallback(this);

    @Override
    public String getSourceId() {
        return getString(R.string.based_on, getString(R.string.popular));
    }

    @Override
    public boolean shouldHidePlayed() {
        // The hide-played setting is kept in the stats manager under a popular-specific flag.
        return getStatsManager().isHideCompletedPopular();
    }

    @Override
    public void setHideListened(boolean b) {
        getStatsManager().setHideCompletedPopular(b);
    }

    /**
     * The list shows episodes in the order the view model holds them, and these sort hooks do
     * nothing here.
     */
    @Override
    public void applySortOrder(boolean newestFirst) {
    }

    @Override
    public void setNewestFirst(boolean newestFirst) {
    }

    @Override
    public void onFetchCancelled() {
    }

    @Override
    public boolean isFilterEnabled() {
        // Constant false for this screen, as is the oldest-first check below.
        return false;
    }

    @Override
    public boolean isSortOldestFirst() {
        return false;
    }

    @Override
    public ActionMode.Callback createActionModeCallback() {
        return actionModeCallback;
    }

    /**
     * Always true, so showOfflineView tries the banner before the full offline layout.
     */
    public boolean isOfflineMode() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Scoped to this fragment, so the view model outlives configuration changes; the observers
        // are tied to the view lifecycle and stop when the view is destroyed.
        viewModel = new ViewModelProvider(this).get(PopularEpisodesViewModel.class);
        viewModel.getEpisodes().observe(getViewLifecycleOwner(), list -> refreshEpisodeList());
        viewModel.getLanguageFilter().observe(getViewLifecycleOwner(), list -> refreshEpisodeList());
        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_language_filter) {

            showLanguageFilterDialog();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showLanguageFilterDialog() {

        // Reads the current language filter from settings; the cast expects a HashSet, and a null
        // value becomes an empty set so the dialog opens with nothing selected.
        HashSet<String> selectedLanguages = (HashSet<String>) AppComponents.getInstance().getSettingsStore(requireContext()).getLanguagesToFilterLiveData().getValue();
        if (selectedLanguages == null) {
            selectedLanguages = new HashSet<>();
        }
        // Dialog options are built from the languages counted in the episodes loaded right now.
        LinkedHashMap<String, Integer> languagesInList = LanguageFilters.buildLanguageOptions(LanguageFilters.countEpisodeLanguages((List) viewModel.getEpisodes().getValue()));
        LanguageFilterDialogFragment frag = LanguageFilterDialogFragment.newInstance(languagesInList, selectedLanguages);
        frag.show(getChildFragmentManager(), null);
    }

    public void showCachedEpisodes(boolean reset) {

        // Shows the cached episodes mapped to EpisodeItems without applying the language filter;
        // nothing happens while the value is null.
        List episodes = (List) viewModel.getEpisodes().getValue();
        if (episodes != null) {
            List<EpisodeItem> items = (List<EpisodeItem>) episodes.stream().map(e -> new EpisodeItem((FeedItem) e)).collect(Collectors.toList());
            onEpisodesLoaded(items, false);
        }
    }

    @Override
    public void refreshEpisodes(boolean explicitUserAction) {
        // Avoids starting a second load while one is running; refreshEpisodeList still runs at
        // once so the current data or a spinner appears.
        if (!viewModel.isLoading()) {
            viewModel.load();
        }

        refreshEpisodeList();
    }

    /**
     * Order of checks: offline with nothing cached shows the offline view. If episodes exist but
     * the filter removes all of them, the filter message appears. Any matches are listed. An empty
     * list while online shows a spinner while loading, and the empty state once loading is done.
     */
    public final void refreshEpisodeList() {

        // A null value means no list has arrived yet; it is treated as empty for the checks below.
        List episodes = (List) viewModel.getEpisodes().getValue();
        if (episodes == null) {
            episodes = new ArrayList<>();
        }

        // Offline with cached episodes goes to the else branch, so cached data stays on screen
        // without a network.
        if (!AndroidUtils.isNetworkConnected(requireContext()) && episodes.isEmpty()) {

            // Set the view when offline.
            showOfflineView();

        } else {

            List filteredEpisodes = LanguageFilters.filterEpisodes((Set) viewModel.getLanguageFilter().getValue(), episodes);
            // For example, 20 episodes with 0 passing the filter show the message. 0 episodes with
            // 0 passing fall through to the empty state or the spinner.
            if (filteredEpisodes.size() == 0 && episodes.size() != 0) {

                // Tell the user that their filters are hiding all of the episodes.
                showFiltersHideAllMessage();

            } else if (!filteredEpisodes.isEmpty()) {
                onEpisodesLoaded(
                        (List<EpisodeItem>) filteredEpisodes.stream().map(e -> new EpisodeItem((FeedItem) e)).collect(Collectors.toList()),
                        false);

            } else if (!viewModel.isLoading() && viewModel.getEpisodes().getValue() != null) {

                // Reached only when loading has finished and a list has arrived but is empty; a
                // null value falls through to the spinner instead.
                showEmptyState();

            } else {

                // Set up loading.
                int size = 128;
                // The spinner is 128 pixels square, since LayoutParams sizes are in pixels.
                ProgressBar progressBar = new ProgressBar(requireContext());
                progressBar.setLayoutParams(new FrameLayout.LayoutParams(size, size));

                LinearLayout loadingView = new LinearLayout(requireContext());
                loadingView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                loadingView.setGravity(Gravity.CENTER);
                loadingView.addView(progressBar);

                // The spinner layout is built in code on each call and shown through the exception
                // container.
                showExceptionView(loadingView);
            }
        }
    }

    private void showOfflineView() {

        // With the banner not yet visible it is animated in; once it is already visible, the full
        // offline layout is shown in the exception container.
        if (isOfflineMode()  && getBannerView().getVisibility() != View.VISIBLE) {

            PodcastHelper.animateBanner(getBannerView(), true);

        } else {

            View root = getLayoutInflater().inflate(R.layout.component_offline, getExceptionContainer(), false);
            Button goOffline = root.findViewById(R.id.button_browse_offline);
            goOffline.setVisibility(View.VISIBLE);
            // Switches MainActivity to its offline tab; the null check covers a click arriving
            // after the fragment has left its activity.
            goOffline.setOnClickListener(view -> {
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).openOfflineTab();
            });
            showExceptionView(root);
        }
    }

    public void showFiltersHideAllMessage() {

        // The null action gives the message no retry behaviour.
        showErrorWithButton(getString(R.string.adjust_lang_filters),
                getString(R.string.lang_filter_hides_all), null);
    }

    @Override
    public void onLanguageSelected(String language) {
        // Dialog choices go straight to the settings store, one language at a time.
        AppComponents.getInstance().getSettingsStore(requireContext()).addLanguageFilter(language);
    }

    @Override
    public void onLanguageDeselected(String language) {
        AppComponents.getInstance().getSettingsStore(requireContext()).removeLanguageFilter(language);
    }

    @Override
    public void showEmptyState() {

        showErrorWithButton(getString(R.string.error_no_episodes_found),
                getString(R.string.error_no_episodes_try_again),
                () -> {
                    // Retry hides the message container before refreshing, and the refresh is
                    // marked as a user action.
                    getExceptionContainer().setVisibility(View.GONE);
                    refreshEpisodes(true);
                });
    }

    @Override
    public void setCompletedFilter(boolean enabled) {
    }

    @Override
    public void onScreenSettingsChanged(PlaybackState state, String podcastUuid, String episodeUuid) {

        // Only changes for the POPULAR state trigger a refresh; other states are ignored.
        if (state != PlaybackState.POPULAR) {
            return;
        }

        refreshEpisodes(true);
    }

    @Override
    public void maybeShowNoDownloads(boolean autoDownload, boolean orderChanged) {

        // Shows the offline view whatever the arguments are.
        showOfflineView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a running load when the fragment leaves the foreground.
        viewModel.cancel();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.options_fragment_popular, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The shared sort items are hidden because this list has no sort order of its own.
        menu.findItem(R.id.menu_sort_newest_first).setVisible(false);
        menu.findItem(R.id.menu_sort_oldest_first).setVisible(false);

        List episodes = (List) viewModel.getEpisodes().getValue();
        // The filter item is shown only when at least one episode is loaded, since the dialog's
        // options come from the loaded episodes.
        boolean hasLanguages = episodes != null && episodes.size() > 0;
        menu.findItem(R.id.menu_language_filter).setVisible(hasLanguages);
    }
}
