/*
 * Lists the user's own library episodes that match a text query, taken from the "query" argument,
 * using the existing episode-list screen. Each search cancels the previous Cancelable, starts a
 * repository search, and ignores a result whose query is no longer the current searchQuery.
 * Successful results are wrapped as EpisodeItem and passed to onEpisodesLoaded. Sorting,
 * filtering, header and hide-played hooks are no-ops, and their menu items are hidden.
 * Multi-select offers download, playlist, play-next, share and select-all, and clicks are recorded
 * with the query whose results are on screen.
 */
package com.dranerex.podcastguru.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.R;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import unnamed.AppComponents;
import unnamed.SoftAssertions;
import unnamed.Cancelable;
import unnamed.DbResult;
import unnamed.DebugLogger;
import unnamed.EpisodeItem;
import unnamed.PlaybackState;
import unnamed.PodcastTelemetry;

public class SearchLibraryFragment extends MultiPodcastEpisodeListFragment {
    public String searchQuery;

    /* query for which the search results are displayed */
    public String resultQuery;
    /**
     * Cancelled when a new search starts, when onFetchCancelled runs and when the fragment pauses.
     */
    public Cancelable searchTask;

    /**
     * Mark-done and mark-new are hidden in this menu.
     */
    public final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = requireActivity().getMenuInflater();
            inflater.inflate(R.menu.cm_fragment_episode_list, menu);
            menu.findItem(R.id.menu_mark_done).setVisible(false);
            menu.findItem(R.id.menu_mark_new).setVisible(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            m_episodeAdapter.clearSelection();
            m_episodeAdapter.setAnimationDuration(500L);
            setLoading(false);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            // Each action works on the selected episodes. Select-all returns early so the mode
            // stays open, and the title shows the count: selecting 12 episodes sets it to "12".
            // Every other item ends the mode 500 ms later.
            if (menuItem.getItemId() == R.id.menu_download || menuItem.getItemId() == R.id.menu_download2) {
                downloadEpisodes(getEpisodeAdapter().getSelectedEpisodes());
            } else if (menuItem.getItemId() == R.id.menu_add_to_playlist) {
                showPlaylistPicker(getEpisodeAdapter().getSelectedEpisodes());
            } else if (menuItem.getItemId() == R.id.menu_mass_select) {
                getEpisodeAdapter().setAllSelected(true);
                getActionMode().setTitle(Integer.toString(getEpisodeAdapter().getSelectedCount()));
                return true;
            } else if (menuItem.getItemId() == R.id.menu_play_next) {
                enqueueEpisodes(getEpisodeAdapter().getSelectedEpisodes(), false);
            } else if (menuItem.getItemId() == R.id.menu_share_episode) {
                shareEpisodes(getEpisodeAdapter().getSelectedEpisodes());
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    m_episodeAdapter.clearSelection();
                    m_episodeAdapter.setAnimationDuration(500L);
                    setLoading(false);
                    getActionMode().finish();
                }
            }, 500);
            // The selection is cleared at once, and again when the delayed runnable runs.
            getEpisodeAdapter().clearSelection();
            return true;
        }
    };

    @Override
    public ActionMode.Callback createActionModeCallback() {
        return mActionModeCallback;
    }

    /**
     * Set the query string to be searched.
     * @param query the query.
     * @param force_refresh Force a refresh of the search results.
     */
    public void setSearchQuery(String query, boolean force_refresh) {
        // Objects.equals also compares null queries. With force_refresh true, the same query is
        // searched again.
        if (force_refresh || !Objects.equals(query, searchQuery)) {
            searchQuery = query;
            refreshEpisodes(false);
        }
    }

    /**
     * Perform the library search with the current query string.
     *
     * @param refresh True to refresh the contents of the list.
     */
    @Override
    public void refreshEpisodes(boolean refresh) {
        if (searchTask != null) {
            searchTask.cancel();
        }
        searchTask = newCancelable();
        // The query is captured so that the callback can compare it with searchQuery when the
        // result arrives.
        final String query = searchQuery;
        AppComponents.getInstance().getEpisodeRepository(requireContext()).searchEpisodes(query, true, searchTask, result -> {
            // Drops stale results. For example, if the user searches "ab" and then "abc", a late
            // result for "ab" is ignored.
            if (!Objects.equals(query, searchQuery)) {
                return;
            }
            if (result.isSuccess()) {
                resultQuery = query;
                onEpisodesLoaded(result.getData().stream().map(EpisodeItem::new).collect(Collectors.toList()), refresh);
            } else {
                DebugLogger.error("PodcastGuru", "Error searching library", result.getError());
            }
        });
    }

    public void updateTip(boolean podcastIsNew, boolean remoteServiceAvailable) {
        // do nothing
    }

    public boolean isHeaderEnabled() {
        return false;
    }

    @Override
    public boolean isFilterEnabled() {
        return false;
    }

    public void updateHeader(boolean podcastIsNew) {
        // do nothing
    }


    @Override
    public void onScreenSettingsChanged(PlaybackState playbackState, String podcastName, String episodeName) {
        // do nothing
    }

    /**
     * Any change to the episodes reruns the current search with refresh false, while onUndo passes
     * true.
     */
    public void onEpisodesChanged(boolean podcastIsNew) {
        refreshEpisodes(false);
    }

    public void onUndo(boolean isUndo) {
        refreshEpisodes(true);
    }

    @Override
    public void setCompletedFilter(boolean isDone) {
        // do nothing.
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The query comes only from the "query" argument. Without arguments, a soft assertion
        // fails and no view is returned.
        if (getArguments() != null) {
            String query = getArguments().getString("query");
            searchQuery = query;
        } else {
            SoftAssertions.fail("SearchLibraryFragment initialized without a search query!");
            return null;
        }
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // These menu items are hidden because their settings are no-ops in this fragment.
        menu.findItem(R.id.menu_show_all_episodes).setVisible(false);
        menu.findItem(R.id.menu_filter_completed).setVisible(false);
        menu.findItem(R.id.menu_sort_newest_first).setVisible(false);
        menu.findItem(R.id.menu_sort_oldest_first).setVisible(false);
    }

    @Override
    public void onFetchCancelled() {
        if (searchTask != null) {
            searchTask.cancel();
        }
    }

    /**
     * Replaces the inherited empty view with a "no matching content" header and tip, in a
     * container that has no button.
     */
    @Override
    public void showEmptyState() {
        // override the error message.
        View errorView =
                getLayoutInflater().inflate(R.layout.component_error_container_nobutton, getExceptionContainer(), false);
        ((TextView) errorView.findViewById(R.id.error_header)).setText(getString(R.string.error_no_matching_content));
        ((TextView) errorView.findViewById(R.id.error_tip)).setText(R.string.error_no_content_tip);
        showExceptionView(errorView);
    }

    @Override
    public void onEpisodeClicked(FeedItem mEpisode) {
        // The position is 1-based: the episode at adapter index 0 is reported as 1.
        PodcastTelemetry.getInstance().recordSearchClick(resultQuery, "native_episode", mEpisode.getId(),
                m_episodeAdapter.findPosition(mEpisode.getId()) + 1);
    }

    @Override
    public String getSourceId() {
        // Formats R.string.based_on with the search-results label as its argument.
        return getString(R.string.based_on, getString(R.string.search_results));
    }

    public boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public boolean shouldHidePlayed() {
        return false;
    }

    @Override
    public void setHideListened(boolean hide) {
    }

    @Override
    public boolean isSortOldestFirst() {
        return false;
    }

    @Override
    public void setNewestFirst(boolean newestFirst) {
    }

    @Override
    public void applySortOrder(boolean newestFirst) {
    }

    /**
     * Cancels any pending search when the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (searchTask != null) {
            searchTask.cancel();
        }
    }
}
