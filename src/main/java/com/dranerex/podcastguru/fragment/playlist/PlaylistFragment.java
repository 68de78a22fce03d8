/*
 * Shows the episodes of a single playlist and drives its options menu, selection mode, drag
 * reordering and delete dialogs. onCreate creates the view model, reads the playlist id and smart
 * flag from the "playlist_info" argument, and observes the items and delete-state LiveData, so
 * every method that reads viewModel needs onCreate to have run. Loaded items become EpisodeItems
 * for the inherited list and set the host's toolbar title. Confirmation dialogs report back
 * through onPositiveClick and onNegativeClick by dialog id, and the ids offline, favorites and
 * history change which actions are offered.
 */
package com.dranerex.podcastguru.fragment.playlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.kitchensink.dialog.ConfirmationDialogFragment;
import com.dranerex.kitchensink.dialog.ProgressDialogFragment;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.playlist.PlaylistActivity;
import com.dranerex.podcastguru.activity.playlist.SmartPlaylistEditActivity;
import com.dranerex.podcastguru.dialog.CreatePlaylistDialogFragmentV2;
import com.dranerex.podcastguru.dialog.PlaylistDialogFragmentV2;
import com.dranerex.podcastguru.dialog.RenamePlaylistDialogFragment;
import com.dranerex.podcastguru.fragment.MultiPodcastEpisodeListFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.dranerex.kitchensink.syndication.FeedItem;

import unnamed.ApiError;
import unnamed.ConfirmationDialogFragmentCallback;
import unnamed.AppComponents;
import unnamed.AudioRepository;
import unnamed.BaseViewModel;
import unnamed.DebugLogger;
import unnamed.DragHelper;
import unnamed.EpisodeItem;
import unnamed.EpisodeAdapterBase;
import unnamed.ItemWrapper;
import unnamed.PlaybackState;
import unnamed.PlaylistEngine;
import unnamed.OfflineEpisodeRepository;
import unnamed.PlaylistLoader;
import unnamed.PlaylistModel;
import unnamed.PlaylistUtils;
import unnamed.PodcastHelper;

public class PlaylistFragment extends MultiPodcastEpisodeListFragment implements PlaylistUtils.PlaylistUpdateListener, PlaylistUtils.PlaylistCreatedListener, RenamePlaylistDialogFragment.RenameListener, ConfirmationDialogFragmentCallback {

    /**
     * Episodes waiting to be added to a playlist; set by setEpisodes from the action mode and read
     * when a playlist is chosen or created. It is not cleared afterwards.
     */
    private List mEpisodes;
    private BaseViewModel viewModel;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Drag callback over the episode adapter; null until onViewCreated, which isSelectionEnabled
     * treats as not dragging.
     */
    private DragHelper mDragAdapter;

    /**
     * Registered during construction, as the Activity Result API requires before the fragment is
     * created; a RESULT_OK from the playlist settings editor reloads the playlist with progress
     * shown.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        viewModel.refresh(true);
                    }
                }
            }
    );

    /**
     * The info is stored under "playlist_info", the key onCreate reads to set the playlist id and
     * smart flag.
     */
    public static PlaylistFragment newInstance(PlaylistInfo info) {
        PlaylistFragment f = new PlaylistFragment();
        Bundle args = new Bundle();
        args.putParcelable("playlist_info", info);
        f.setArguments(args);
        return f;
    }

    @Override
    public void showEmptyState() {
        // Returns when detached, since the empty view is inflated with the activity's inflater.
        if (getActivity() == null) {
            return;
        }

        View emptyView = getActivity().getLayoutInflater().
                inflate(R.layout.component_playlist_empty, getExceptionContainer(), false);
        showExceptionView(emptyView);
    }

    @Override
    public void onScreenSettingsChanged(PlaybackState state, String id, String playlistId) {
        // Only a playlist playback change for this same playlist reloads it; Objects.equals also
        // matches when both ids are null.
        if (state == PlaybackState.PLAYLIST && Objects.equals(playlistId, viewModel.getPlaylistId())) {
            refreshEpisodes(true);
        }
    }

    @Override
    public void onNegativeClick(String dialogId) {
        // Cancelling the selected-delete dialog drops the episodes ActionCallback parked in the
        // view model.
        if ("delete_selected".equals(dialogId)) {
            viewModel.setEpisodesToDelete(null);
        }
    }

    private boolean isOfflineOrFavorites() {
        return viewModel.getPlaylistId().equals("offline") ||
                viewModel.getPlaylistId().equals("favorites");
    }

    /**
     * A null item wrapper counts as unlocked, so the result is false only for a locked wrapper or
     * the history playlist; ActionCallback uses it to hide the delete actions.
     */
    boolean isDeletablePlaylist() {
        ItemWrapper itemWrapper = viewModel.getItemWrapper();
        return ((itemWrapper == null || !itemWrapper.isLocked()) &&
                !"history".equals(viewModel.getPlaylistId()));
    }

    private boolean isStandardPlaylist() {
        // Decides whether the playlist options menu is inflated in onCreateOptionsMenu.
        return !PlaylistModel.RESERVED_NAMES.contains(viewModel.getPlaylistId());
    }

    @Override
    public void onPositiveClick(String dialogId) {
        if ("delete_all".equals(dialogId)) {
            // Deletion is requested, then the host activity is finished at once, without waiting
            // for a result.
            viewModel.deleteAllEpisodes();
            requireActivity().finish();
        } else if ("delete_playlist".equals(dialogId)) {
            String playlistId = viewModel.getPlaylistId();
            ItemWrapper itemWrapper = viewModel.getItemWrapper();
            // The name is only for the log and falls back to the id when no wrapper has loaded.
            String playlistName = itemWrapper != null ? itemWrapper.getSubtitle() : playlistId;
            DebugLogger.debug("PodcastGuru", "Deleting playlist: " + playlistName);
            deletePlaylist();
        } else if ("delete_selected".equals(dialogId)) {
            // Deletes the episodes ActionCallback stored through setEpisodesToDelete before it
            // showed this dialog.
            viewModel.deleteSelectedEpisodes();
        } else {
            DebugLogger.error("PodcastGuru", "onPositiveClick unknown dialogId: " + dialogId);
        }
    }

    public boolean isMarkAllPlayedEnabled() {
        // We can't "mark all as played" in the history playlist.
        return !"history".equals(viewModel.getPlaylistId());
    }

    private void dismissProgressDialog() {
        // Looked up by the same tag showProgressDialog uses; if no dialog is found, nothing is
        // dismissed.
        ProgressDialogFragment pd =
                (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag("ProgressDialogFragment");
        if (pd != null) {
            pd.dismiss();
        }

    }

    public BaseViewModel getPlaylistViewModel() {
        return viewModel;
    }

    // Accessors used by ActionCallback.
    EpisodeAdapterBase getSelectionAdapter() {
        return getEpisodeAdapter();
    }

    ActionMode getCurrentActionMode() {
        return getActionMode();
    }

    void shareSelected(List episodes) {
        shareEpisodes(episodes);
    }

    void playNext(List episodes, boolean playNow) {
        enqueueEpisodes(episodes, playNow);
    }

    Handler getHandler() {
        // The inherited handler that ActionCallback posts its delayed end-of-selection work to.
        return mHandler;
    }

    public BaseViewModel createViewModel() {
        // Scoped to this fragment, so the same BaseViewModel instance is returned for it across
        // configuration changes.
        return new ViewModelProvider(this).get(BaseViewModel.class);
    }

    public void onDeleteStarted() {
        showProgressDialog();
    }

    public void onPlaylistEpisodesRemoved() {
        dismissProgressDialog();
    }

    public void deletePlaylist() {
        Context appContext = requireContext().getApplicationContext();
        String playlistId = viewModel.getPlaylistId();

        AppComponents.getInstance().getPlaylistRepository(appContext).deletePlaylist(
                playlistId,
                null,
                (Consumer<Boolean>) deleted -> {
                    if (deleted) {
                        // If the playback engine is actively playing the deleted playlist,
                        // playback skips to the next item.
                        if (PlaylistEngine.getInstance(appContext).getState() ==
                                PlaylistEngine.PlaybackState.ACTIVE &&
                                PlaylistEngine.getInstance(appContext).getPlaylistId().equals(playlistId)) {
                            AudioRepository.getInstance(appContext).skipToNext();
                        }

                        // The callback can arrive after the fragment is detached, so the activity
                        // is checked before finishing.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        DebugLogger.error("PodcastGuru", "We couldn't delete this playlist!");
                        // The error toast appears only while resumed; otherwise the failure is
                        // only logged.
                        if (isResumed()) {
                            Toast.makeText(requireContext(), R.string.error_deleting_playlist, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    public void setEpisodes(List episodes) {
        mEpisodes = episodes;
    }

    public void setPlaylistId(String playlistId) {
        viewModel.setPlaylistId(playlistId);
    }

    private void confirmPlaylistChoice(PlaylistInfo playlist) {
        // With nothing pending there is nothing to add; e.g. an empty selection from the action
        // mode ends here.
        if (mEpisodes == null || mEpisodes.isEmpty()) {
            return;
        }
        // The episode ids are added, and the repository is then told that this playlist changed.
        PlaylistUtils.addEpisodesToPlaylist(getActivity(), PodcastHelper.episodeIds(mEpisodes), playlist,
                () -> AppComponents.getInstance().getPlaylistRepository(requireContext()).notifyPlaylistChanged(playlist.getId()));
    }

    private void updateActivityTitle(String title) {
        FragmentActivity activity = getActivity();
        // Only a PlaylistActivity host gets its toolbar title set; other hosts are left unchanged.
        if (activity instanceof PlaylistActivity) {
            ((PlaylistActivity) activity).setToolbarTitle(title);
        }
    }

    private void confirmDeleteAll() {
        // All three confirmation dialogs share one tag, so a confirmation already on screen blocks
        // a second one; a detached or not-resumed fragment shows nothing.
        if (getActivity() == null || getChildFragmentManager().findFragmentByTag("ConfirmationDialogFragment") != null) {
            return;
        }

        if (!isResumed()) {
            return;
        }

        ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance("delete_all",
                R.string.confirm_delete_all_title, R.string.confirm_delete_all_episodes_msg,
                R.string.delete, R.string.cancel,
                R.style.DialogMessageText);
        dialog.show(getChildFragmentManager(), "ConfirmationDialogFragment");
    }

    public void onRefreshRequested(boolean refresh) {
        // The flag is ignored; this reload never shows progress.
        refreshEpisodes(false);
    }

    private void confirmDeletePlaylist() {
        ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance("delete_playlist",
                R.string.delete_playlist_quest, R.string.confirm_delete_playlist_msg,
                R.string.delete, R.string.cancel,
                R.style.DialogMessageText);
        dialog.show(getChildFragmentManager(), "ConfirmationDialogFragment");
    }

    private void showProgressDialog() {
        ProgressDialogFragment pd = ProgressDialogFragment.newInstance(null,
                R.string.please_wait, R.string.deleting_from_playlist, false);
        // The tag lets dismissProgressDialog find this dialog later.
        pd.show(getChildFragmentManager(), "ProgressDialogFragment");
    }

    public boolean canRemoveEpisodes() {
        // We can't remove episodes from the history playlist.
        return !viewModel.isSmartPlaylist() && !"history".equals(viewModel.getPlaylistId());
    }

    public void showAddToPlaylistDialog(final ActionMode mode, final Set<String> excludePlaylistIds) {
        // A playlist is skipped if it is enabled (smart) or its id is in excludePlaylistIds. A null
        // set skips only enabled playlists.
        PlaylistLoader.loadPlaylists(requireContext(), newCancelable(), pl -> pl.isEnabled() ||
                        (excludePlaylistIds != null && excludePlaylistIds.contains(pl.getId())),
                new PlaylistLoader.Callback() {

                    @Override
                    public void onLoaded(ArrayList playlists) {
                        // The dialog is shown, and the action mode finished, only when the load
                        // returns while the fragment is resumed; otherwise both are skipped and
                        // the mode stays open.
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            DialogFragment df = PlaylistDialogFragmentV2.newInstance(playlists);
                            df.show(getChildFragmentManager(), null);
                            if (mode != null) mode.finish();
                        }
                    }

                    @Override
                    public void onFailed() {
                        // A failed load only shows a toast and leaves the action mode open.
                        Toast.makeText(requireContext(), R.string.failed_to_retrieve_playlists,
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    public boolean canAddToPlaylist() {
        return false;
    }

    public void setSelectedPlayed(boolean played) {
        // Marks the current adapter selection; ActionCallback ends selection mode afterwards.
        viewModel.markPlayed(getEpisodeAdapter().getSelectedEpisodes(), played);
    }

    public void onEpisodesReordered() {
        // The history order is never saved; for other playlists every adapter item is cast to
        // Episode and the full new order is handed to the view model.
        if (!"history".equals(viewModel.getPlaylistId())) {
            List<Episode> episodes = getEpisodeAdapter().getItems().stream().map(item -> (Episode) item).collect(Collectors.toList());
            viewModel.saveEpisodeOrder(episodes);
        }
    }

    public boolean isSelectionEnabled() {
        // Selection is blocked while a drag is in progress, so a drag and a selection never run
        // together.
        return mDragAdapter == null || !mDragAdapter.isDragging();
    }

    public void refreshPlaylist(boolean value) {
        // The offline playlist is synced with the downloads. Smart playlists reload; other
        // playlists do nothing here.
        if ("offline".equals(viewModel.getPlaylistId())) {
            OfflineEpisodeRepository.getInstance(requireContext()).syncPlaylist(null);
        } else if (viewModel.isSmartPlaylist()) {
            viewModel.refresh(value);
        }
    }

    public void markAllAsPlayed() {
        viewModel.markAllAsPlayed();
    }

    public boolean isSortable() {
        return true;
    }

    public void setNewestFirst(boolean b) {
        viewModel.setNewestFirst(b);
    }

    @Override
    public ActionMode.Callback createActionModeCallback() {
        return mActionModeCallback;
    }

    @Override
    public boolean isSortOldestFirst() {
        // Derived from the view model's order: if newest first is false, oldest first is true.
        return !isNewestFirst();
    }

    /**
     * setNewestFirst already had the view model reorder and reload the playlist.
     */
    @Override
    public void applySortOrder(boolean newestFirst) {
    }

    /**
     * Turns on dragging to reorder, which only playlists that allow removing episodes offer.
     */
    @Override
    public boolean isFilterEnabled() {
        return canRemoveEpisodes();
    }

    @Override
    public void setCompletedFilter(boolean hideCompleted) {
        // The argument is unused; the reload picks up the hide setting that shouldHidePlayed reads
        // for this playlist.
        refreshEpisodes(false);
    }

    @Override
    public boolean shouldHidePlayed() {
        // The hide-completed setting is stored per playlist id in the stats manager.
        return getStatsManager().isHideCompletedForPlaylist(viewModel.getPlaylistId());
    }

    @Override
    public void setHideListened(boolean hide) {
        getStatsManager().setHideCompletedForPlaylist(hide, viewModel.getPlaylistId());
    }

    @Override
    public void onFetchCancelled() {
    }

    @Override
    public String getSourceId() {
        return viewModel.getPlaylistId();
    }

    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Requires onViewCreated to have created the touch helper.
        mItemTouchHelper.startDrag(viewHolder);
    }

    public String getHeaderText() {
        ItemWrapper itemWrapper = viewModel.getItemWrapper();
        // Before the view model has a wrapper the header shows the custom queue text; afterwards
        // it shows the wrapper's subtitle inside the based_on string.
        if (itemWrapper == null) {
            return getString(R.string.custom_queue);
        }
        return getString(R.string.based_on, itemWrapper.getSubtitle());
    }

    public void onPlaylistUpdated(PlaylistInfo info) {
        // Only a pending selection is handled; choosing the offline playlist also downloads those
        // episodes before they are added.
        if (mEpisodes == null) {
            return;
        }
        if (info.getId().equals("offline")) {
            downloadEpisodes(mEpisodes);
        }
        confirmPlaylistChoice(info);
    }

    @Override
    public void refreshEpisodes(boolean showProgress) {
        // Skipped when detached.
        if (getContext() == null) {
            return;
        }
        viewModel.refresh(showProgress);
    }

    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        viewModel = createViewModel();

        // Observe viewModel for playlists:
        viewModel.getItemsLiveData().observe(this, itemWrapper -> {
            // The scroll flag is read and reset in the same load, so a scroll requested by
            // reloadEpisodes applies to one load only.
            boolean swiped = viewModel.shouldScrollToTop();
            viewModel.setScrollToTop(false);
            // Each entry is wrapped as an EpisodeItem from its FeedItem, and the playlist's
            // subtitle becomes the toolbar title.
            onEpisodesLoaded((List<EpisodeItem>) itemWrapper.getEntries().stream().map(entry -> new EpisodeItem((FeedItem) entry)).
                    collect(Collectors.toList()), swiped);
            updateActivityTitle(itemWrapper.getSubtitle());
        });
        viewModel.getDeleteStateLiveData().observe(this, (state) -> {
            DebugLogger.debug("DEBUGDEBUG", "PG-1364 - Playlist episodes deleted state: " + state);
            // start shows the progress dialog, removed dismisses it, and failure dismisses it and
            // shows a toast; any other state passes through the switch untouched.
            switch (state) {
                case start:
                    onDeleteStarted();
                    break;
                case removed:
                    onPlaylistEpisodesRemoved();
                    break;
                case failure:
                    dismissProgressDialog();
                    Toast.makeText(getContext(), R.string.failed_to_delete_episodes_from_playlist,
                            Toast.LENGTH_LONG).show();
            }
        });

        // The observers are registered first; the argument then sets the playlist id and whether
        // it is a smart playlist.
        if (getArguments() != null) {
            PlaylistInfo playlistInfo = getArguments().getParcelable("playlist_info");
            if (playlistInfo != null) {
                viewModel.setPlaylistId(playlistInfo.getId());
                viewModel.setSmartPlaylist(playlistInfo.isEnabled());
            }
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Only inflate the menu containing playlists options if this is not
        // a reserved playlist.
        if (isStandardPlaylist()) {
            inflater.inflate(R.menu.options_fragment_playlist, menu);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only this case returns true directly; the others break out and return the
            // superclass's result.
            case R.id.menu_delete_all:
                confirmDeleteAll();
                return true;
            case R.id.menu_delete_playlist:
                confirmDeletePlaylist();
                break;
            case R.id.menu_playlist_settings:
                String title = null;
                // The title stays null when no wrapper has loaded; the editor is launched through
                // resultLauncher, so a saved change reloads the playlist.
                if (viewModel.getItemWrapper() != null) {
                    title = viewModel.getItemWrapper().getSubtitle();
                }
                Intent intent = SmartPlaylistEditActivity.createEditIntent(requireContext(), viewModel.getPlaylistId(), title);
                resultLauncher.launch(intent);
                break;
            case R.id.menu_rename_playlist:
                DialogFragment df = new RenamePlaylistDialogFragment();
                df.show(getChildFragmentManager(), null);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Delete all is offered only in the offline and favorites playlists, and history hides
        // both sort options.
        menu.findItem(R.id.menu_delete_all).setVisible(isOfflineOrFavorites());
        if ("history".equals(viewModel.getPlaylistId())) {
            menu.findItem(R.id.menu_sort_newest_first).setVisible(false);
            menu.findItem(R.id.menu_sort_oldest_first).setVisible(false);
        } else {
            menu.findItem(R.id.menu_sort_newest_first).setVisible(true);
            menu.findItem(R.id.menu_sort_oldest_first).setVisible(true);
        }
        MenuItem changeSettings = menu.findItem(R.id.menu_playlist_settings);
        // findItem returns null when no inflated menu holds the item, so it is checked; only smart
        // playlists show the settings entry.
        if (changeSettings != null && !viewModel.isSmartPlaylist()) {
            changeSettings.setVisible(false);
        }
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The drag helper wraps the adapter, and the touch helper attaches it to the list so that
        // onStartDrag can start drags.
        mDragAdapter = new DragHelper(getEpisodeAdapter());
        mItemTouchHelper = new ItemTouchHelper(mDragAdapter);
        mItemTouchHelper.attachToRecyclerView(getRecyclerView());
        // Added to the fragment's own lifecycle, not the view's.
        getLifecycle().addObserver(viewModel);
    }

    public void onPlaylistCreated(PlaylistModel playlist) {
        // A newly created playlist receives the pending episodes the same way a chosen one does.
        confirmPlaylistChoice(playlist.getInfo());
    }

    public void reloadEpisodes() {
        // In history the next load scrolls to the top; other playlists keep their position.
        if ("history".equals(viewModel.getPlaylistId())) {
            viewModel.setScrollToTop(true);
        }
        refreshEpisodes(false);
    }

    public void playEpisodes(List list, Episode episode) {
        viewModel.playEpisode(list, episode);
    }

    public boolean shouldScrollToTop() {
        return viewModel.shouldScrollToTop();
    }

    public void onUpdateDone() {
        // The create dialog gets this fragment and reports back through onPlaylistCreated, which
        // adds the pending episodes.
        DialogFragment df = CreatePlaylistDialogFragmentV2.newInstance(this);
        df.show(getChildFragmentManager(), null);
    }

    public void setShowPlayed(boolean value) {
        viewModel.setShowPlayed(value);
    }

    public boolean isNewestFirst() {
        return viewModel.isNewestFirst();
    }

    @Override
    public void onPlaylistRenamed(final String name) {
        ItemWrapper itemWrapper = viewModel.getItemWrapper();
        if (itemWrapper == null) {
            return;
        }
        Context context = requireContext();
        final String previousTitle = itemWrapper.getSubtitle();
        // The new name is applied before saving. If the update reports an ApiError, the old
        // subtitle is set back as the title and a toast is shown; on success the toolbar title
        // changes.
        itemWrapper.setTitle(name);
        AppComponents.getInstance().getPlaylistRepository(context).updatePlaylist(
                itemWrapper.getSource(),
                newCancelable(),
                (Consumer<ApiError>) throwable -> {
                    if (throwable != null) {
                        DebugLogger.error("PodcastGuru", "Failed to rename playlist", throwable);
                        itemWrapper.setTitle(previousTitle);
                        Toast.makeText(context, R.string.error_to_rename_playlist, Toast.LENGTH_LONG).show();
                    } else {
                        updateActivityTitle(name);
                    }
                }
        );
    }

    /**
     * Created once per fragment with this fragment as its owner; createActionModeCallback returns
     * this same instance.
     */
    private final ActionMode.Callback mActionModeCallback = new ActionCallback(this);
}
