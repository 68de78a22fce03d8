/*
 * Drives the contextual selection bar of the episode list fragment: it inflates the episode-list
 * action menu, maps each tapped item to a bulk operation on the adapter's selected episodes, and
 * then tears the selection down. Every bulk operation except select-all is wrapped in
 * persistAllAndRun, so selected podcasts and episodes not yet stored are saved before the
 * operation runs. All accessors go through the fragment's static helpers, and the fragment's
 * adapter and action mode must exist while the bar is shown.
 */
package com.dranerex.podcastguru.fragment;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.dranerex.podcastguru.R;

public class ActionCallback implements ActionMode.Callback {

    public final PodchaserListFragment fragment;

    public ActionCallback(PodchaserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // True marks the selected episodes as done; the next branch passes false to mark them as
        // new.
        if (item.getItemId() == R.id.menu_mark_done) {
            fragment.persistAllAndRun(() -> fragment.markEpisodes(PodchaserListFragment.getAdapter(fragment).getSelectedEpisodes(), true));
        } else if (item.getItemId() == R.id.menu_mark_new) {
            fragment.persistAllAndRun(() -> fragment.markEpisodes(PodchaserListFragment.getAdapter(fragment).getSelectedEpisodes(), false));
        } else if (item.getItemId() == R.id.menu_download || item.getItemId() == R.id.menu_download2) {
            fragment.persistAllAndRun(() -> fragment.downloadEpisodes(PodchaserListFragment.getAdapter(fragment).getSelectedEpisodes()));
        } else if (item.getItemId() == R.id.menu_add_to_playlist) {
            fragment.persistAllAndRun(() -> PodchaserListFragment.addToPlaylist(fragment, PodchaserListFragment.getAdapter(fragment).getSelectedEpisodes()));
        } else if (item.getItemId() == R.id.menu_mass_select) {
            // Select-all returns at once, so the bar stays open and only its title is refreshed
            // with the new count, e.g. 12 selected rows give the title "12".
            PodchaserListFragment.getAdapter(fragment).setAllSelected(true);
            PodchaserListFragment.getActionMode(fragment).setTitle(Integer.toString(PodchaserListFragment.getAdapter(fragment).getSelectionCount()));
            return true;
        } else if (item.getItemId() == R.id.menu_play_next) {
            fragment.persistAllAndRun(() -> PodchaserListFragment.playNext(fragment, PodchaserListFragment.getAdapter(fragment).getSelectedEpisodes(), false));
        } else if (item.getItemId() == R.id.menu_share_episode) {
            fragment.persistAllAndRun(() -> PodchaserListFragment.share(fragment, PodchaserListFragment.getAdapter(fragment).getSelectedEpisodes()));
        }

        // Runs 800 ms later on the main looper, also for item ids that matched no branch;
        // clearSelection is skipped if the adapter was reset to null meanwhile, and finish() then
        // triggers onDestroyActionMode.
        PodchaserListFragment.getMainHandler(fragment).postDelayed(
                () -> {
                    if (PodchaserListFragment.getAdapter(fragment) != null) {
                        PodchaserListFragment.getAdapter(fragment).clearSelection();
                    }
                    fragment.setLoading(false);
                    PodchaserListFragment.getActionMode(fragment).finish();
                },
                800
        );
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Needs the fragment attached to an activity, since requireActivity throws otherwise.
        fragment.requireActivity().getMenuInflater().inflate(R.menu.cm_fragment_episode_list, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whenever the bar closes, so selection and the loading flag set by
        // startSelectionActionMode are reset both after an action and after a manual dismiss.
        PodchaserListFragment.getAdapter(fragment).clearSelection();
        fragment.setLoading(false);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed here.
        return false;
    }

}
