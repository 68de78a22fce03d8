/*
 * Supplies the contextual action bar used while episodes are multi-selected in an
 * EpisodeAppearancesFragment. It inflates the selection menu and shows the share item only when
 * the view model reports a podcast match. Each menu action is sent to the owner's view model or
 * static helpers, together with the adapter's selected episodes. After most actions, a delayed
 * task clears the selection and resets loading before finishing the mode. Select-all instead keeps
 * the mode open.
 */
package com.dranerex.podcastguru.fragment;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.dranerex.podcastguru.R;

public class ActionModeCallback implements ActionMode.Callback{

    public final EpisodeAppearancesFragment owner;
    public ActionModeCallback(EpisodeAppearancesFragment owner) {
        this.owner = owner;
    }
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        owner.requireActivity().getMenuInflater().inflate(R.menu.cm_fragment_episode_list, menu);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Share visibility is recomputed from matchesPodcast() on each prepare pass. Returning
        // false tells the framework the menu was not otherwise changed.
        menu.findItem(R.id.menu_share_episode).setVisible(EpisodeAppearancesFragment.getViewModel(owner).matchesPodcast());
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.menu_mark_done) {
            EpisodeAppearancesFragment.getViewModel(owner).hideEpisodes(owner.getEpisodeAdapter().getSelectedEpisodes(), true);
        } else if (item.getItemId() == R.id.menu_mark_new) {
            EpisodeAppearancesFragment.getViewModel(owner).hideEpisodes(owner.getEpisodeAdapter().getSelectedEpisodes(), false);
        } else if (item.getItemId() == R.id.menu_download || item.getItemId() == R.id.menu_download2) {
            owner.downloadEpisodes(owner.getEpisodeAdapter().getSelectedEpisodes());
        } else if (item.getItemId() == R.id.menu_add_to_playlist) {
            EpisodeAppearancesFragment.addToPlaylist(owner, owner.getEpisodeAdapter().getSelectedEpisodes());
        } else if (item.getItemId() == R.id.menu_mass_select) {
            // Select-all returns before the delayed cleanup, so the mode stays open and its title
            // shows the new count, for example "12" when all 12 rows become selected.
            owner.getEpisodeAdapter().setAllSelected(true);
            EpisodeAppearancesFragment.getActionMode(owner).setTitle(Integer.toString(EpisodeAppearancesFragment.getAdapter(owner).getSelectedCount()));
            return true;
        } else if (item.getItemId() == R.id.menu_play_next) {
            EpisodeAppearancesFragment.queueEpisodesNext(owner, owner.getEpisodeAdapter().getSelectedEpisodes(), false);
        } else if (item.getItemId() == R.id.menu_share_episode) {
            EpisodeAppearancesFragment.shareEpisodes(owner, owner.getEpisodeAdapter().getSelectedEpisodes());
        }

        // Every branch except select-all falls through to here, including an item id that matches
        // none of the checks. The cleanup runs 800 ms later on the owner's handler. Finishing the
        // mode then calls onDestroyActionMode below.
        EpisodeAppearancesFragment.getHandler(owner).postDelayed(() -> {
            owner.getEpisodeAdapter().clearSelection();
            owner.setLoading(false);
            EpisodeAppearancesFragment.getActionMode(owner).finish();
        }, 800L);

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The 500 ms duration stays until setEpisodeList sets 250 ms again.
        EpisodeAppearancesFragment.getAdapter(owner).setAnimationDuration(500L);
        EpisodeAppearancesFragment.getAdapter(owner).clearSelection();
        owner.setLoading(false);
    }
}
