/*
 * Drives the contextual action bar shown while episodes are selected in the podcast episode list.
 * Each menu item applies one action to the adapter's selected episodes, either through the owning
 * fragment or through its view model. After any item except mass select, a delayed task on the
 * fragment's handler clears the selection and the loading state and then ends the mode. Mass
 * select keeps the mode open and only updates its title. Ending the mode restores the adapter's
 * animation duration and clears the selection and loading state again.
 */
package com.dranerex.podcastguru.fragment;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.dranerex.podcastguru.R;

import unnamed.PodcastHelper;

public class EpisodeActionModeCallback implements ActionMode.Callback {

    private final PodcastEpisodeListFragment outer;

    public EpisodeActionModeCallback(PodcastEpisodeListFragment owner) {
        outer = owner;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem)
    {
        // Mark done and mark new both call setEpisodesCompleted with the selected episodes' ids
        // and differ only in the boolean flag.
        if (menuItem.getItemId() == R.id.menu_mark_done) {
            outer.viewModel
                    .setEpisodesCompleted(PodcastHelper.episodeIds(outer.getEpisodeAdapter().getSelectedEpisodes()),
                            true);
        } else if (menuItem.getItemId() == R.id.menu_mark_new) {
            outer.viewModel
                    .setEpisodesCompleted(PodcastHelper.episodeIds(outer.getEpisodeAdapter().getSelectedEpisodes()),
                            false);
        } else if (menuItem.getItemId() == R.id.menu_download ||
                menuItem.getItemId() == R.id.menu_download2) {
            outer.downloadEpisodes(outer.getEpisodeAdapter().getSelectedEpisodes());
        } else if (menuItem.getItemId() == R.id.menu_add_to_playlist) {
            outer.showPlaylistPicker(outer.getEpisodeAdapter().getSelectedEpisodes());
        } else if (menuItem.getItemId() == R.id.menu_mass_select) {
            outer.getEpisodeAdapter().setAllSelected(true);
            outer.actionMode
                    .setTitle(Integer.toString(outer.episodeAdapter.getSelectedCount()));
            // Returns here so the delayed finish below is not scheduled, which keeps the mode open
            // after everything is selected; the title shows the new count, for example "12" when
            // twelve rows are selected.
            return true;
        } else if (menuItem.getItemId() == R.id.menu_play_next) {
            outer.enqueueEpisodes(outer.getEpisodeAdapter().getSelectedEpisodes(), false);
        } else if (menuItem.getItemId() == R.id.menu_share_episode) {
            outer.shareEpisodes(outer.getEpisodeAdapter().getSelectedEpisodes());
        }
        // Any item that falls through, including an id that matches no branch, clears the
        // selection and ends the mode 800 ms later through the fragment's handler.
        outer.handler.postDelayed(() -> {
            outer.getEpisodeAdapter().clearSelection();
            outer.setLoading(false);
            outer.actionMode.finish();
        }, 800);
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Returning true lets the action mode start; the menu is inflated with the hosting
        // activity's inflater.
        outer.requireActivity().getMenuInflater().inflate(R.menu.cm_fragment_episode_list, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode agent) {
        // Restores the 500 ms animation. setEpisodeList sets 250 ms while the list is shown.
        outer.episodeAdapter.setAnimationDuration(500L);
        outer.episodeAdapter.clearSelection();
        // Clears selection and loading even when the mode ends some other way, such as the back
        // button or setEpisodeList finishing it.
        outer.setLoading(false);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Share is shown only when the view model reports the podcast as available.
        menu.findItem(R.id.menu_share_episode)
                .setVisible(outer.viewModel.isPodcastAvailable());
        return false;
    }
}
