/*
 * Lists the episodes of one playlist, backed by a PlaylistFragmentViewModel created in onCreate
 * and given its id from the "playlist_id" argument or setPlaylistId. The view model's playlist
 * LiveData drives onEpisodesLoaded and showEpisodes, which apply the hide-played filter and a
 * one-shot scroll reset, while its delete-state events show and dismiss a cancellable progress
 * dialog. A contextual action mode acts on selected episodes; adding them to another playlist
 * stores them in pendingEpisodes, opens a chooser, and finishes in onPlaylistSelected or
 * onPlaylistCreated through addToPlaylist. Drag reordering uses an ItemTouchHelper with
 * EpisodeTouchCallback, list-change callbacks are suppressed during a drag, and saveEpisodeOrder
 * persists the adapter order. The ids "history", "offline" and "favorites" change menus,
 * reordering, sorting and download options.
 */
package com.dranerex.podcastguru.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.kitchensink.dialog.CancelAsyncDialogFragment;
import com.dranerex.kitchensink.dialog.ConfirmationDialogFragment;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.MiniPlayerBaseActivity;
import com.dranerex.podcastguru.dialog.CreatePlaylistDialogFragmentV2;
import com.dranerex.podcastguru.dialog.PlaylistDialogFragmentV2;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;
import com.dranerex.podcastguru.viewmodel.PlaylistFragmentViewModel;

import common.Logger;
import common.ScreenUtils;

import dialog.ConfirmationListener;

import events.EventObserver;

import helpers.PlaylistHelper;
import helpers.PlaylistLoader;
import helpers.Utils;

import playlists.Playlist;
import playlists.PlaylistEntry;

import tasks.Cancellable;

import touch.EpisodeTouchCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Displays the list of episodes for a single playlist.
 */
public class PlaylistFragment extends MultiPodcastEpisodeListFragment
        implements ConfirmationListener, PlaylistHelper.OnPlaylistSelectedListener, PlaylistHelper.OnPlaylistCreatedListener {
    /**
     * Created in onCreate; nearly every method reads it, so none of them may run before onCreate.
     */
    private PlaylistFragmentViewModel viewModel;
    private Cancellable playlistSubscription;

    private ItemTouchHelper itemTouchHelper;

    /**
     * Episodes waiting for a target playlist; set by the add-to-playlist action or
     * setPendingEpisodes, and not cleared after they are added.
     */
    private List pendingEpisodes;
    /**
     * Null until onViewCreated; the drag checks treat null as not dragging.
     */
    private EpisodeTouchCallback selectionAdapter;

    /**
     * The id goes into the arguments bundle, which the framework restores on recreation, and
     * onCreate reads it back under "playlist_id".
     */
    public static PlaylistFragment newInstance(String playlistId) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        args.putString("playlist_id", playlistId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected boolean supportsSwipeActions() {
        return false;
    }

    @Override
    protected void updateHeader() {
    }

    protected PlaylistFragmentViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected int getEmptyViewHeight() {
        // Empty view height is the screen height minus status bar, navigation bar, content
        // details, mini player and extra padding, e.g. 2000 - 60 - 100 - 400 - 150 - 40 = 1250
        // pixels. The host must be a MiniPlayerBaseActivity or the cast throws ClassCastException.
        int windowSize = ScreenUtils.getScreenHeight(requireContext());
        int statusBarSize = ScreenUtils.getStatusBarHeight(requireContext());
        int navBarSize = ScreenUtils.getNavigationBarHeight(requireContext());
        int miniPlayerSize = ((MiniPlayerBaseActivity) requireActivity()).getMiniPlayerHeight();
        int contentDetailsSize = getResources().getDimensionPixelSize(R.dimen.pg_content_details_height);
        int extraPadding = getResources().getDimensionPixelSize(R.dimen.pg_playlist_fragment_extra_padding_for_details);


        return windowSize - statusBarSize - navBarSize
                - contentDetailsSize - miniPlayerSize - extraPadding;
    }


    private void showEpisodes(Playlist playlistContents, boolean resetPosition) {
        // LiveData can deliver after the fragment detaches; returning early avoids calls that need
        // a context.
        if (getContext() == null) {
            return;
        }

        List<Episode> episodeList = new ArrayList<>();
        if (isHidePlayed()) {
            for (Episode episode : playlistContents.getEpisodes()) {
                if (!episode.isPlayed()) {
                    episodeList.add(episode);
                }
            }
        } else {
            episodeList.addAll(playlistContents.getEpisodes());
        }

        // Nothing left once played episodes are hidden: show them all again
        if (isHidePlayed() && episodeList.isEmpty()) {
            // Example: three episodes, all played, with hide-played on, filter to nothing, so the
            // flag is turned off in the view model and all three are shown. For a truly empty
            // playlist the flag is also cleared and the empty view follows.
            setHidePlayed(false);
            episodeList = new ArrayList<>(playlistContents.getEpisodes());
        }

        if (episodeList.isEmpty()) {
            showEmptyView();
        } else {
            Logger.info("DEBUGDEBUG", "PG-1364 - PlaylistFragment loading episode list");
            setEpisodes(episodeList);
            // Scrolls to the top only when a reset was requested; otherwise the user's position is
            // kept across updates.
            if (resetPosition) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    private void openPlaylist(PlaylistInfo playlist) {
        getNavigator().openPlaylist(playlist.getId());
    }

    private void onEpisodesLoaded(Playlist playlistContents) {
        // The pending flag is consumed here so only the first load after a request resets the
        // scroll.
        boolean resetPosition = viewModel.isResetPositionPending();
        viewModel.setResetPositionPending(false);

        showEpisodes(playlistContents, resetPosition);
    }

    @Override
    protected boolean shouldResetPosition() {
        return viewModel.isResetPositionPending() || super.shouldResetPosition();
    }

    private static Episode toEpisode(FeedItem item) {
        // Unchecked cast: any adapter item that is not an Episode throws ClassCastException.
        return (Episode) item;
    }

    @Override
    protected void reloadEpisodes(boolean saveList) {
        if (getContext() == null) {
            return;
        }

        viewModel.loadEpisodes(saveList);
    }

    @Override
    protected void updateEpisodes(List<Episode> episodesToDelete, Episode currentEpisode) {
        viewModel.updateEpisodes(episodesToDelete, currentEpisode);
    }

    private void deleteEpisodes() {
        // Used as the cancel action of the delete progress dialog; it asks the view model to
        // cancel the removal in progress.
        viewModel.cancelRemoval();
    }

    @Override
    protected void onRefresh() {
        // Refreshing the history playlist asks for the next load to scroll back to the top.
        if ("history".equals(viewModel.getPlaylistId())) {
            viewModel.setResetPositionPending(true);
        }
        super.onRefresh();
    }

    @Override
    protected void refreshPlaylist() {
        viewModel.refresh();
    }

    private static boolean containsPlaylist(Set<String> playlistIds, PlaylistInfo info) {
        // Used as the exclusion filter for the chooser; a null set excludes nothing.
        return playlistIds != null && playlistIds.contains(info.getId());
    }

    protected void showPlaylistChooser(ActionMode actionMode, Set<String> excludePlaylists) {
        PlaylistLoader.loadPlaylists(requireContext(),
                p -> containsPlaylist(excludePlaylists, p),
                new PlaylistLoader.Callback() {
                    @Override
                    public void onPlaylistsLoaded(ArrayList<PlaylistInfo> playlistInfo) {
                        // Playlists load asynchronously; if the fragment is no longer resumed the
                        // dialog is skipped, since showing one after state is saved throws
                        // IllegalStateException, and the action mode is left open.
                        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            return;
                        }

                        PlaylistDialogFragmentV2
                                .newInstance(playlistInfo)
                                .show(getChildFragmentManager(), null);

                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }

                    @Override
                    public void onError() {
                        // requireContext throws if the error arrives after the fragment has
                        // detached.
                        Toast.makeText(requireContext(),
                                R.string.failed_to_retrieve_playlists,
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    // Ignored while an episode is being dragged
    @Override
    public void onListChanged() {
        boolean selection = false;
        // Before onViewCreated no callback exists, so updates pass through to the superclass.
        if (selectionAdapter != null) {
            selection = selectionAdapter.isDragging();
        }
        if (!selection) {
            super.onListChanged();
        }
    }

    // Ignored while an episode is being dragged
    @Override
    public void onItemsChanged() {
        boolean selection = false;
        if (selectionAdapter != null) {
            selection = selectionAdapter.isDragging();
        }
        if (!selection) {
            super.onItemsChanged();
        }
    }

    @Override
    public void onPlaylistCreated(PlaylistEntry playlist) {
        // A playlist created from the chooser receives the pending episodes just like a selected
        // one.
        addToPlaylist(playlist.getInfo());
    }

    @Override
    public void onCreatePlaylist() {
        // This fragment is passed as the listener, so the new playlist comes back through
        // onPlaylistCreated.
        CreatePlaylistDialogFragmentV2.newInstance(this)
                .show(getChildFragmentManager(), null);
    }

    public void setPendingEpisodes(List pendingEpisodes) {
        this.pendingEpisodes = pendingEpisodes;
    }

    @Override
    boolean supportsSorting() {
        return true;
    }

    @Override
    void onSortOrderChanged(boolean isOffline) {
        // Only the offline playlist stores this; for other ids the call does nothing. The sort
        // override is cleared so the stored order takes effect.
        if ("offline".equals(viewModel.getPlaylistId())) {
            getPreferences().setSortOverride(false);
            getPreferences().setPlaylistSortOrder("offline", isOffline);
        }
    }

    void markEpisodesDone(boolean markDone) {
        viewModel.markEpisodesDone(getEpisodeAdapter().getSelectedEpisodes(), markDone);
    }

    private void addToPlaylist(PlaylistInfo playlist) {
        // Nothing pending, null or empty, means nothing to add and no navigation.
        if (pendingEpisodes == null || pendingEpisodes.size() == 0) {
            return;
        }

        // After the episodes are added, the target playlist is opened.
        PlaylistHelper.addEpisodesToPlaylist(getBaseActivity(), Utils.toEpisodeList(pendingEpisodes), playlist, () -> openPlaylist(playlist));
    }

    private void confirmDeleteAll() {
        if (getBaseActivity() == null) {
            return;
        }

        // Skips the confirmation while a delete progress dialog is found in the activity's
        // fragment manager.
        if (getBaseActivity().getSupportFragmentManager().findFragmentByTag("CancelAsyncDialogFragment") != null) {
            return;
        }

        // A dialog is shown only while resumed, to avoid a fragment transaction after state is
        // saved.
        if (!isResumed()) {
            return;
        }

        ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance(
                R.string.confirm_delete_all_title, R.string.confirm_delete_all_episodes_msg, this);
        dialog.show(getBaseActivity().getSupportFragmentManager(), "ConfirmationDialogFragment");
    }
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Most actions fall through to the shared tail, which refreshes the list and ends the mode
        // after 500 ms; select-all and add-to-playlist return early and keep the mode open.
        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {

            if (menuItem.getItemId() == R.id.menu_mark_done) {

                markEpisodesDone(true);

            } else if (menuItem.getItemId() == R.id.menu_download) {

                downloadEpisodes(getEpisodeAdapter().getSelectedEpisodes());

            } else if (menuItem.getItemId() == R.id.menu_mark_new) {

                markEpisodesDone(false);

            } else if (menuItem.getItemId() == R.id.menu_share_episode) {

                shareEpisodes(getEpisodeAdapter().getSelectedEpisodes());

            } else if (menuItem.getItemId() == R.id.menu_delete_from_playlist
                    || menuItem.getItemId() == R.id.menu_delete_from_playlist2) {

                // The selection is captured now because the mode, and with it the selection, is
                // cleared 500 ms later, before the user confirms.
                final List<Episode> selectedEpisodes = getEpisodeAdapter().getSelectedEpisodes();

                ConfirmationListener dialogListener = new ConfirmationListener() {
                    @Override
                    public void onDialogCancelled() {
                        dismissConfirmation();
                    }

                    @Override
                    public void onDialogOk() {
                        // If the fragment has detached, the confirmation is ignored and nothing is
                        // removed.
                        if (getContext() == null) {
                            return;
                        }

                        dismissConfirmation();
                        // Progress and results come back as delete-state events handled in
                        // onCreate.
                        viewModel.removeEpisodes(getEpisodeSource(), selectedEpisodes, PlaylistFragment.this);
                    }
                };

                ConfirmationDialogFragment.newInstance(R.string.delete,
                        R.string.confirm_delete_selected_episodes_from_playlist_msg, dialogListener)
                        .show(getChildFragmentManager(), "ConfirmationDialogFragment");

            } else if (menuItem.getItemId() == R.id.menu_mass_select) {
                getEpisodeAdapter().setAllSelected(true);
                // The title shows the new selected count, e.g. "12" after selecting twelve
                // episodes.
                getActionMode().setTitle(Integer.toString(getEpisodeAdapter().getSelectedCount()));
                return true;
            } else if (menuItem.getItemId() == R.id.menu_play_next) {
                enqueueEpisodes(getEpisodeAdapter().getSelectedEpisodes(), false);
            } else if (menuItem.getItemId() == R.id.menu_add_to_playlist) {
                // The current playlist is excluded from the chooser; the mode is finished later in
                // onPlaylistsLoaded.
                pendingEpisodes = getEpisodeAdapter().getSelectedEpisodes();
                Set<String> exclude = new HashSet<>();
                exclude.add(viewModel.getPlaylistId());
                showPlaylistChooser(getActionMode(), exclude);
                return true;
            } else if (menuItem.getItemId() == R.id.menu_share_episode) {
                shareEpisodes(getEpisodeAdapter().getSelectedEpisodes());
            }

            // The 500 ms delay keeps the mode visible briefly; the adapter refreshes immediately
            // so marked items update.
            uiHandler.postDelayed(this::finishMode, 500);
            getEpisodeAdapter().refreshItems();

            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            requireActivity().getMenuInflater().inflate(
                    R.menu.cm_fragment_playlist, menu);

            // Hide the option for the History playlist
            if ("history".equals(viewModel.getPlaylistId())) {
                menu.findItem(R.id.menu_delete_from_playlist).setVisible(false);
                menu.findItem(R.id.menu_delete_from_playlist2).setVisible(false);
            }

            // No download option for the offline playlist
            boolean offlinePlaylist = viewModel.getPlaylistId().equals("offline");
            menu.findItem(R.id.menu_download).setVisible(!offlinePlaylist);

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // The bottom bar returns after 500 ms and selection state is reset when the mode ends
            // by any route.
            bottomBarController.showDelayed(500);
            getEpisodeAdapter().clearSelection();
            setSelectionMode(false);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        private void finishMode() {
            getEpisodeAdapter().clearSelection();
            setSelectionMode(false);
            getActionMode().finish();
        }
    };

    private void dismissConfirmation() {
        // Looks the dialog up by tag in the activity's fragment manager; nothing happens if none
        // is found.
        ConfirmationDialogFragment dialog =
                (ConfirmationDialogFragment) requireActivity().getSupportFragmentManager().findFragmentByTag("ConfirmationDialogFragment");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected ActionMode.Callback getActionModeCallback() {
        return actionModeCallback;
    }

    @Override
    protected void showEmptyView() {
        if (getBaseActivity() == null) {
            return;
        }

        // Inflated with the list container for layout parameters but not attached to it;
        // setEmptyView places it.
        View emptyView = getBaseActivity().getLayoutInflater()
                .inflate(R.layout.component_playlist_empty, getListContainer(), false);
        setEmptyView(emptyView);
    }

    protected PlaylistFragmentViewModel createViewModel() {
        // Scoped to this fragment, so the same view model instance survives configuration changes.
        return new ViewModelProvider(this).get(PlaylistFragmentViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The touch callback wraps the episode adapter and is kept so drags can be detected in
        // onListChanged and onItemsChanged.
        selectionAdapter = new EpisodeTouchCallback(getEpisodeAdapter());
        itemTouchHelper = new ItemTouchHelper(selectionAdapter);
        itemTouchHelper.attachToRecyclerView(getRecyclerView());

        getLifecycle().a(viewModel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = createViewModel();
        // Observed with the fragment as owner, so updates stop when the fragment is destroyed.
        viewModel.getPlaylist().observe(this, this::onEpisodesLoaded);

        viewModel.getDeleteState().observe(this,
                new EventObserver<PlaylistFragmentViewModel.DeleteState>() {
                    @Override
                    public void onEvent(PlaylistFragmentViewModel.DeleteState state) {
                        Logger.info("DEBUGDEBUG", "PG-1364 - Playlist episodes deleted state: " + state);
                        // Only start, removed and failure are handled; any other state is logged
                        // and ignored.
                        switch (state) {
                            case start:
                                onDeleteStarted();
                                break;
                            case removed:
                                onDeleteFinished();
                                break;
                            case failure:
                                dismissDeleteProgress();
                                Toast.makeText(getContext(),
                                        R.string.failed_to_delete_episodes_from_playlist,
                                        Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                });

        if (getArguments() != null) {
            String playlistId = getArguments().getString("playlist_id");
            // Without an id argument, the id must be supplied through setPlaylistId.
            if (playlistId != null) {
                viewModel.setPlaylistId(playlistId);
            }
        }
    }

    public void setPlaylistId(String playlistId) {
        viewModel.setPlaylistId(playlistId);
        // Also refreshes the adapter's reorder flag, so it needs the adapter to exist already.
        getEpisodeAdapter().setReorderEnabled(isReorderable());
    }

    @Override
    protected boolean isReorderable() {
        // History cannot be reordered, and saveEpisodeOrder also refuses to save it.
        return !"history".equals(viewModel.getPlaylistId());
    }

    @Override
    protected void setHidePlayed(boolean sort) {
        viewModel.setHidePlayed(sort);
    }

    @Override
    public boolean isHidePlayed() {
        return viewModel.isHidePlayed();
    }

    protected void onDeleteStarted() {
        showDeleteProgress();
    }

    protected void onDeleteFinished() {
        dismissDeleteProgress();
    }

    private void showDeleteProgress() {
        CancelAsyncDialogFragment dialog = CancelAsyncDialogFragment
                .newInstance(R.string.please_wait, R.string.deleting_from_playlist,
                        this::deleteEpisodes);
        dialog.show(getChildFragmentManager(), "CancelAsyncDialogFragment");
    }

    private void dismissDeleteProgress() {
        CancelAsyncDialogFragment dialog =
                (CancelAsyncDialogFragment) getChildFragmentManager().findFragmentByTag("CancelAsyncDialogFragment");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Nulled after cancelling so a second pause does not cancel again.
        if (playlistSubscription != null) {
            playlistSubscription.cancel();
            playlistSubscription = null;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Sort items are shown by default and hidden again below for history; delete-all appears
        // only for offline and favorites. These equals calls need a non-null playlist id.
        menu.findItem(R.id.menu_sort_newest_first).setVisible(true);
        menu.findItem(R.id.menu_sort_oldest_first).setVisible(true);

        if (viewModel.getPlaylistId().equals("offline")
                || viewModel.getPlaylistId().equals("favorites")) {
            menu.findItem(R.id.menu_delete_all).setVisible(true);
        } else {
            menu.findItem(R.id.menu_delete_all).setVisible(false);
        }

        if ("history".equals(viewModel.getPlaylistId())) {
            menu.findItem(R.id.menu_sort_newest_first).setVisible(false);
            menu.findItem(R.id.menu_sort_oldest_first).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_delete_all) {
            confirmDeleteAll();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogCancelled() {
        dismissConfirmation();
    }

    @Override
    protected void onEpisodesUpdated(boolean isNew) {
        // Any update reloads from the view model without saving the current list.
        reloadEpisodes(false);
    }

    @Override
    public void onDialogOk() {
        dismissConfirmation();
        // Delete-all is requested and the activity is finished immediately, without waiting for
        // the deletion to finish.
        viewModel.deleteAll();
        requireActivity().finish();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        itemTouchHelper.B(holder);
    }

    @Override
    public void saveEpisodeOrder() {

        if ("history".equals(viewModel.getPlaylistId())) {
            return;
        }

        // The adapter's items are in their current on-screen order, so this saves the order
        // produced by dragging.
        List<Episode> selectedItems = getEpisodeAdapter().getItems().stream().map(PlaylistFragment::toEpisode)
                .collect(Collectors.toList());

        viewModel.saveEpisodeOrder(selectedItems);
    }


    @Override
    public void onPlaylistSelected(PlaylistInfo playlistInfo) {
        // Ignored when nothing is waiting to be added.
        if (pendingEpisodes == null) {
            return;
        }

        // Choosing offline also starts downloads, and the episodes are then added to it like any
        // other playlist.
        if (playlistInfo.getId().equals("offline")) {
            downloadEpisodes(pendingEpisodes);
        }

        addToPlaylist(playlistInfo);
    }

    @Override
    protected void setSortReversed(boolean reversed) {
        viewModel.setSortReversed(reversed);
    }
}
