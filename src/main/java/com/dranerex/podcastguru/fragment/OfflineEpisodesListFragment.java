/*
 * Lists downloaded episodes under the fixed playlist id "offline", reusing the list, selection and
 * dialog machinery of PlaylistFragment with a StorageSettingsViewModel as its view model. A
 * contextual action mode applies bulk actions to the selected episodes and then ends itself after
 * a 500 ms delay. The options menu offers delete-all and delete-completed, each behind a
 * confirmation dialog whose tag routes onPositiveClick to submitAll or submitFiltered. View model
 * LiveData drives the no-external-storage view and the space-used text, and storage usage is
 * reloaded on every resume and after every episode load.
 */
package com.dranerex.podcastguru.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModelProvider;

import com.dranerex.kitchensink.dialog.ConfirmationDialogFragment;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.playlist.PlaylistFragment;
import com.dranerex.podcastguru.model.Episode;

import java.util.HashSet;
import java.util.List;

import unnamed.DebugLogger;
import unnamed.EpisodeItem;
import unnamed.StorageSettingsViewModel;

public class OfflineEpisodesListFragment extends PlaylistFragment {

    public LinearLayout mStatsLayout;
    public TextView mSpaceUsedText;

    public final Handler handler = new Handler();

    /**
     * Handed to the base class through createActionModeCallback; every click except mass select
     * schedules clearing the selection and finishing the mode.
     */
    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // When the fragment is detached the mode still starts, but with an empty menu.
            if (getActivity() == null) {
                return true;
            }

            getActivity().getMenuInflater().inflate(R.menu.cm_fragment_offline_list, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            final int id = menuItem.getItemId();

            if (id == R.id.menu_mark_done) {
                setSelectedPlayed(true);
            } else if (id == R.id.menu_mark_new) {
                setSelectedPlayed(false);
            } else if (id == R.id.menu_delete || id == R.id.menu_delete2) {
                DebugLogger.debug("DEBUGDEBUG", "PG-1364 - Offline episode action mode delete");
                getStorageSettingsViewModel().deleteEpisodes(getEpisodeAdapter().getSelectedEpisodes());
            } else if (id == R.id.menu_add_to_playlist) {
                // The selection is stored with setEpisodes before the dialog opens, and the id set
                // carries only this list's own playlist id.
                setEpisodes(getEpisodeAdapter().getSelectedEpisodes());
                HashSet<String> playlistIds = new HashSet<>();
                playlistIds.add("offline");
                showAddToPlaylistDialog(getActionMode(), playlistIds);
            } else if (id == R.id.menu_mass_select) {
                getEpisodeAdapter().setAllSelected(true);
                // The title shows the selected count, for example "12" after selecting twelve
                // episodes; returning early keeps the mode open and skips the delayed finish
                // below.
                getActionMode().setTitle(Integer.toString(getEpisodeAdapter().getSelectedCount()));
                return true;
            } else if (id == R.id.menu_play_next) {
                enqueueEpisodes(getEpisodeAdapter().getSelectedEpisodes(), false);
            } else if (id == R.id.menu_share_episode) {
                shareEpisodes(getEpisodeAdapter().getSelectedEpisodes());
            }

            // Finish the action mode after a short delay.
            handler.postDelayed(
                    () -> {
                        // Runs 500 ms after the click on the Handler built with the fragment, so
                        // getActionMode() is read at that later time, not at the click.
                        getEpisodeAdapter().clearSelection();
                        setLoading(false);
                        getActionMode().finish();
                    },
                    500L);
            // Redraws the list at once, so the chosen action shows before the delayed finish
            // clears the selection.
            getEpisodeAdapter().notifyDataSetChanged();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Runs however the mode ends, whether by the delayed finish, exitSelection or the
            // user, so the selection is always cleared and loading turned off.
            getEpisodeAdapter().setAnimationDuration(500L);
            getEpisodeAdapter().clearSelection();
            setLoading(false);

        }
    };

    public void onSelectionChanged() {
    }

    public boolean isOfflineOnlyMode() {
        return getStorageSettingsViewModel().isOfflineOnly();
    }

    public void onOfflineOnlyChanged(boolean offlineOnily) {
        getStorageSettingsViewModel().setOfflineOnly(offlineOnily);
    }




    /**
     * Without an active action mode this does nothing; otherwise it does the same clearing and
     * finishing as the delayed step, but immediately.
     */
    public void exitSelection() {
        if (getActionMode() == null) {
            return;
        }
        getEpisodeAdapter().clearSelection();
        setLoading(false);
        getActionMode().finish();
    }

    @Override
    public ActionMode.Callback createActionModeCallback() {
        return actionModeCallback;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_offline_episode_list;
    }

    public StorageSettingsViewModel getStorageSettingsViewModel() {
        // Casts the inherited view model to the type createViewModel builds.
        return (StorageSettingsViewModel) getPlaylistViewModel();
    }

    @Override
    public StorageSettingsViewModel createViewModel() {
        // Scoped to this fragment, so the same instance is returned on each call and survives
        // configuration changes.
        return new ViewModelProvider(this).get(StorageSettingsViewModel.class);
    }

    /**
     * Shows a dialog asking the user for confirmation on whether to delete all offline episodes.
     */
    public final void confirmDeleteAllOfflineEpisodes() {

        if (getActivity() == null)
            return;

        // Only show it while no progress dialog is up and the fragment is resumed.
        if (getChildFragmentManager().findFragmentByTag("ProgressDialogFragment") != null ||
                !isResumed()) {
            return;
        }

        // The key "delete_all" comes back as the tag in onPositiveClick, which maps it to
        // submitAll.
        ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance(
                "delete_all", R.string.confirm_delete_all_title,
                R.string.confirm_delete_all_offline_episodes_msg, R.string.delete,
                R.string.cancel, R.style.DialogMessageText);
        dialog.show(getChildFragmentManager(), "ConfirmationDialogFragment");
    }

    /**
     * Shows a dialog asking the user for confirmation on whether to delete all completed offline
     * episodes.
     */
    public final void confirmDeleteCompleted() {

        if (getActivity() == null)
            return;

        // Only show it while no progress dialog is up and the fragment is resumed.
        if (getChildFragmentManager().findFragmentByTag("ProgressDialogFragment") != null ||
                !isResumed()) {
            return;
        }

        // The key "delete_all_completed" comes back in onPositiveClick, which maps it to
        // submitFiltered.
        ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance(
                "delete_all_completed", R.string.confirm_delete_all_completed_title,
                R.string.confirm_delete_all_completed_offline_msg, R.string.delete,
                R.string.cancel, R.style.DialogMessageText);
        dialog.show(getChildFragmentManager(), "ConfirmationDialogFragment");
    }

    @Override
    public void onPositiveClick(String tag) {
        if ("delete_all".equals(tag)) {
            getStorageSettingsViewModel().submitAll();
        } else if ("delete_all_completed".equals(tag)) {
            getStorageSettingsViewModel().submitFiltered();
        } else {
            // Any other tag is only logged; no deletion runs.
            DebugLogger.error("PodcastGuru", "onPositiveClick for unknown dialog: " +
                    tag);
        }
    }

    public void onFilterChanged(String filter) {
    }

    @Override
    public void onDeleteStarted() {
        // Drops views held for reuse before the deletion changes the list.
        getRecyclerView().getRecycledViewPool().clear();
    }

    public void onLoadingStateChanged(boolean loading, boolean listEmpty) {

    }

    public final void showNoExternalStorage() {
        if (getActivity() == null)
            return;

        // Inflated with the exception container as layout parent but not attached;
        // showExceptionView attaches it.
        View view = getActivity().getLayoutInflater().inflate(R.layout.component_offline_no_external_storage, getExceptionContainer(), false);
        showExceptionView(view);
    }

    @Override
    public void onPlaylistEpisodesRemoved() {
    }

    @Override
    public void showEmptyState() {
        if (getActivity() == null)
            return;

        View view = getActivity().getLayoutInflater().inflate(R.layout.component_offline_empty, getExceptionContainer(), false);
        showExceptionView(view);
    }

    public void onSearchQuerySubmitted(String query) {
        dismissFetchingDialog();
    }

    public void onSearchQueryChanged(String query) {
        dismissFetchingDialog();
    }

    @Override
    public void onMiniPlayerInsetChanged(int padding) {
        if (mStatsLayout != null) {
            // Only the bottom padding is set and the other sides are zeroed; the null check covers
            // calls made before onCreateView.
            mStatsLayout.setPadding(0, 0, 0, padding);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Observed with the fragment as owner; a null or false value leaves the current view as it
        // is.
        getStorageSettingsViewModel().getStorageUnmounted().observe(this, (androidx.lifecycle.Observer<Boolean>) unmounted -> {
            if (unmounted != null && unmounted == true) {
                showNoExternalStorage();
            }
        });

        getStorageSettingsViewModel().getStorageUsedText().observe(this, (androidx.lifecycle.Observer<String>) text -> mSpaceUsedText.setText(text));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.options_fragment_offline_episode_list, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View result = super.onCreateView(inflater, parent, savedInstanceState);

        // Now we'll handle fragment_offline_episode_list's custom stuff.
        mSpaceUsedText = (TextView)result.findViewById(R.id.text_space_used);
        mStatsLayout = (LinearLayout)result.findViewById(R.id.fs_stats);
        // Applies the current bottom offset now that mStatsLayout exists, since earlier
        // onMiniPlayerInsetChanged calls were skipped.
        onMiniPlayerInsetChanged(getTopInset());

        // Set after the base view is built, so the list is bound to the "offline" playlist.
        setPlaylistId("offline");

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete_all_offline:
                confirmDeleteAllOfflineEpisodes();
                return true;
            case R.id.menu_sort_recently_downloaded_first:
                getStorageSettingsViewModel().enableOfflineOnly();
                return true;
            case R.id.menu_delete_all_completed:
                confirmDeleteCompleted();
                return true;
            // Both group-by branches invalidate the options menu so onPrepareOptionsMenu swaps
            // which toggle is visible; unmatched ids fall through to the base class.
            case R.id.menu_enable_group_by_podcast:
                getStorageSettingsViewModel().setGroupByPodcast(true);
                requireActivity().invalidateOptionsMenu();
                return true;
            case R.id.menu_disable_group_by_podcast:
                getStorageSettingsViewModel().setGroupByPodcast(false);
                requireActivity().invalidateOptionsMenu();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the inherited delete-all item; this list uses menu_delete_all_offline in its
        // place.
        menu.findItem(R.id.menu_delete_all).setVisible(false);
        // Exactly one of the enable and disable toggles is shown, matching the current grouping.
        if(getStorageSettingsViewModel().isGroupByPodcast()) {
            setMenuItemVisible(menu.findItem(R.id.menu_enable_group_by_podcast), false);
            setMenuItemVisible(menu.findItem(R.id.menu_disable_group_by_podcast), true);
        } else {
            setMenuItemVisible(menu.findItem(R.id.menu_enable_group_by_podcast), true);
            setMenuItemVisible(menu.findItem(R.id.menu_disable_group_by_podcast), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mount state and usage are re-read on every resume, so both are current each time the
        // list comes back to the foreground.
        getStorageSettingsViewModel().refreshStorageUnmounted();
        getStorageSettingsViewModel().loadStorageUsage();
    }

    @Override
    public void playEpisodes(List episodes, Episode episode) {
        getStorageSettingsViewModel().playEpisode(episodes, episode);
    }

    @Override
    public void onEpisodesLoaded(List<EpisodeItem> episodes, boolean fromScratch) {
        // Ends any open selection before the base class binds the new list, since selected items
        // may refer to the previous contents; usage is reloaded afterwards.
        exitSelection();

        super.onEpisodesLoaded(episodes, fromScratch);

        getStorageSettingsViewModel().loadStorageUsage();
    }

    public boolean isAutoDownloadEnabled() {
        return getStorageSettingsViewModel().isAutoDownload();
    }

    public void onAutoDownloadChanged(boolean autoDownload) {
        getStorageSettingsViewModel().setAutoDownload(autoDownload);
    }
}
