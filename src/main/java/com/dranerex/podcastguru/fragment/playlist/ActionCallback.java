/*
 * Handles the contextual action bar shown while episodes are selected in a PlaylistFragment. It
 * reads the selection from the fragment's adapter and sends each menu item to a fragment method.
 * onCreateActionMode hides actions that don't fit the playlist. Most actions close the mode after
 * a 500 ms delay, while mass select keeps the mode open and add to playlist leaves closing it to
 * the fragment. Deleting takes two steps: the selection is parked in the view model, and the
 * fragment's confirmation callbacks then carry out or cancel the delete.
 */
package com.dranerex.podcastguru.fragment.playlist;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.dranerex.kitchensink.dialog.ConfirmationDialogFragment;
import com.dranerex.podcastguru.R;

import java.util.HashSet;
import java.util.Set;

public class ActionCallback implements ActionMode.Callback {

    private final PlaylistFragment owner;

    public ActionCallback(PlaylistFragment owner) {
        this.owner = owner;
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        if (item.getItemId() == R.id.menu_mark_done) {
            owner.setSelectedPlayed(true);
        } else if (item.getItemId() == R.id.menu_download) {
            owner.downloadEpisodes(owner.getSelectionAdapter().getSelectedEpisodes());
        } else if (item.getItemId() == R.id.menu_mark_new) {
            owner.setSelectedPlayed(false);
        } else if (item.getItemId() == R.id.menu_share_episode) {
            owner.shareSelected(owner.getSelectionAdapter().getSelectedEpisodes());
        } else if (item.getItemId() == R.id.menu_delete_from_playlist ||
                item.getItemId() == R.id.menu_delete_from_playlist2) {
            // The selection is stored before asking, because the dialog answers later through the
            // fragment's onPositiveClick or onNegativeClick with the id delete_selected.
            owner.getPlaylistViewModel().setEpisodesToDelete(owner.getSelectionAdapter().getSelectedEpisodes());
            ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance("delete_selected",
                    R.string.delete_selected, R.string.confirm_delete_selected_episodes_from_playlist_msg,
                    R.string.delete, R.string.cancel,
                    R.style.DialogMessageText);
            dialog.show(owner.getChildFragmentManager(), "ConfirmationDialogFragment");
        } else if (item.getItemId() == R.id.menu_mass_select) {
            owner.getSelectionAdapter().setAllSelected(true);
            // Returns early so the mode stays open; the title shows the new count, e.g. "12" after
            // all twelve episodes are selected.
            owner.getCurrentActionMode().setTitle(Integer.toString(owner.getSelectionAdapter().getSelectedCount()));
            return true;
        } else if (item.getItemId() == R.id.menu_play_next) {
            owner.playNext(owner.getSelectionAdapter().getSelectedEpisodes(), false);
        } else if (item.getItemId() == R.id.menu_add_to_playlist) {
            owner.setEpisodes(owner.getSelectionAdapter().getSelectedEpisodes());
            Set<String> excludePlaylistIds = new HashSet<>();
            excludePlaylistIds.add(owner.getPlaylistViewModel().getPlaylistId());
            // Returns early: showAddToPlaylistDialog finishes the mode itself once the playlists
            // have loaded, and the current playlist's id is excluded from the choices.
            owner.showAddToPlaylistDialog(owner.getCurrentActionMode(), excludePlaylistIds);
            return true;
        } else if (item.getItemId() == R.id.menu_share_episode) {
            owner.shareSelected(owner.getSelectionAdapter().getSelectedEpisodes());
        }
        // Other actions end selection mode after 500 ms. The immediate redraw below runs
        // first.
        owner.getHandler().postDelayed(() -> {
            owner.getSelectionAdapter().clearSelection();
            owner.setLoading(false);
            owner.getCurrentActionMode().finish();
        }, 500L);

        owner.getSelectionAdapter().notifyDataSetChanged();
        return true;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        owner.requireActivity().getMenuInflater().inflate(R.menu.cm_fragment_playlist, menu);
        if (!owner.isDeletablePlaylist()) {
            menu.findItem(R.id.menu_delete_from_playlist).setVisible(false);
            menu.findItem(R.id.menu_delete_from_playlist2).setVisible(false);
        }

        // In the offline playlist the download action is hidden; every other playlist shows it.
        boolean isOffline = owner.getPlaylistViewModel().getPlaylistId().equals("offline");

        menu.findItem(R.id.menu_download).setVisible(!isOffline);
        return true;
    }

    public void onDestroyActionMode(ActionMode mode) {
        // When the mode ends, the 500 ms item animation is restored and the selection is cleared.
        owner.getSelectionAdapter().setAnimationDuration(500L);
        owner.getSelectionAdapter().clearSelection();
        owner.setLoading(false);
    }

    /**
     * Returning false tells ActionMode that the menu needs no update.
     */
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }
}
