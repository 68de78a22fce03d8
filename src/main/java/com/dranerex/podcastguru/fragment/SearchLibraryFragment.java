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

import unnamed.Assertions2;
import unnamed.Cancelable;
import unnamed.DbResult;
import unnamed.DebugLogger;
import unnamed.EpisodeItem;
import unnamed.PlaybackState;
import unnamed.PodcastTelemetry;

/**
 * Episode list filled from a library search for the current query. Header, filter, tip and sort
 * options are disabled.
 */
public class SearchLibraryFragment extends MultiPodcastEpisodeListFragment {
    public String searchQuery;

    /* query for which the search results are displayed */
    public String resultQuery;
    public Cancelable searchTask;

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
            // The menu never changes after creation.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            episodeAdapter.resetSelection();
            episodeAdapter.refreshDelayed(500);
            setSelectionMode(false);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.menu_download || menuItem.getItemId() == R.id.menu_download2) {
                downloadEpisodes(getSelectionHelper().getSelectedEpisodes());
            } else if (menuItem.getItemId() == R.id.menu_add_to_playlist) {
                addToPlaylist(getSelectionHelper().getSelectedEpisodes());
            } else if (menuItem.getItemId() == R.id.menu_mass_select) {
                // Select-all keeps the action mode open and shows the count as its title. It
                // returns before the delayed teardown below.
                getSelectionHelper().setAllSelected(true);
                getActionMode().setTitle(Integer.toString(getSelectionHelper().getSelectedCount()));
                return true;
            } else if (menuItem.getItemId() == R.id.menu_play_next) {
                playNext(getSelectionHelper().getSelectedEpisodes(), false);
            } else if (menuItem.getItemId() == R.id.menu_share_episode) {
                shareEpisodes(getSelectionHelper().getSelectedEpisodes());
            }
            // The selection is cleared at once. After 500 ms the adapter is reset and the action
            // mode is closed.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    episodeAdapter.resetSelection();
                    episodeAdapter.refreshDelayed(500);
                    setSelectionMode(false);
                    getActionMode().finish();
                }
            }, 500);
            getSelectionHelper().clearSelection();
            return true;
        }
    };

    @Override
    public ActionMode.Callback getActionModeCallback() {
        return mActionModeCallback;
    }

    /**
     * Set the query string to be searched.
     * @param query the query.
     * @param force_refresh Force a refresh of the search results.
     */
    public void setSearchQuery(String query, boolean force_refresh) {
        // Reloads only for a different query or when forced. Objects.equals also handles null
        // queries.
        if (force_refresh || !Objects.equals(query, searchQuery)) {
            searchQuery = query;
            loadEpisodes(false);
        }
    }

    /**
     * Perform the library search with the current query string.
     *
     * @param refresh True to refresh the contents of the list.
     */
    @Override
    public void loadEpisodes(boolean refresh) {
        // Any running search is cancelled so only the latest query is in flight.
        if (searchTask != null) {
            searchTask.cancel();
        }
        searchTask = newCancelable();
        final String query = searchQuery;
        getEpisodeRepository().searchEpisodes(query, true, searchTask, (Consumer<DbResult>) result -> {
            // Results for a query that has since been replaced are dropped.
            if (!Objects.equals(query, searchQuery)) {
                return;
            }
            if (result.isSuccess()) {
                resultQuery = query;
                // Each result row is wrapped in an EpisodeItem.
                setEpisodes((List) ((List) result.getData()).stream().map(EpisodeItem::new).collect(Collectors.toList()), refresh);
            } else {
                DebugLogger.error("PodcastGuru", "Error searching library", result.getError());
            }
        });
    }

    @Override
    public void updateTip(boolean podcastIsNew, boolean remoteServiceAvailable) {
        // do nothing
    }

    @Override
    public boolean isHeaderEnabled() {
        return false;
    }

    @Override
    public boolean isFilterEnabled() {
        return false;
    }

    @Override
    public void updateHeader(boolean podcastIsNew) {
        // do nothing
    }


    @Override
    public void onPlaybackStateChanged(PlaybackState playbackState, String podcastName, String episodeName) {
        // do nothing
    }

    @Override
    public void onEpisodesChanged(boolean podcastIsNew) {
        loadEpisodes(false);
    }

    @Override
    public void onUndo(boolean isUndo) {
        // An undo reloads with refresh set so the list contents are replaced.
        loadEpisodes(true);
    }

    @Override
    public void onMarkDone(boolean isDone) {
        // do nothing.
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The query must arrive in the arguments under "query". Without arguments the assertion
        // fails and no view is returned.
        if (getArguments() != null) {
            String query = getArguments().getString("query");
            searchQuery = query;
        } else {
            Assertions2.fail("SearchLibraryFragment initialized without a search query!");
            return null;
        }
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.menu_show_all_episodes).setVisible(false);
        menu.findItem(R.id.menu_filter_completed).setVisible(false);
        menu.findItem(R.id.menu_sort_newest_first).setVisible(false);
        menu.findItem(R.id.menu_sort_oldest_first).setVisible(false);
    }

    @Override
    public void cancelLoading() {
        if (searchTask != null) {
            searchTask.cancel();
        }
    }

    @Override
    public void showNoContentError() {
        // override the error message.
        View errorView =
                getLayoutInflater().inflate(R.layout.component_error_container_nobutton, getContainerView(), false);
        ((TextView) errorView.findViewById(R.id.error_header)).setText(getString(R.string.error_no_matching_content));
        ((TextView) errorView.findViewById(R.id.error_tip)).setText(R.string.error_no_content_tip);
        showErrorView(errorView);
    }

    @Override
    public void onEpisodeClicked(FeedItem mEpisode) {
        // Reported positions are 1-based: the adapter index plus one, so index 0 is reported as 1.
        PodcastTelemetry.getInstance().searchResultOpened(resultQuery, "native_episode", mEpisode.getId(),
                episodeAdapter.getPositionOf(mEpisode.getId()) + 1);
    }

    @Override
    public String getSourceLabel() {
        return getString(R.string.based_on, getString(R.string.search_results));
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (searchTask != null) {
            searchTask.cancel();
        }
    }
}
