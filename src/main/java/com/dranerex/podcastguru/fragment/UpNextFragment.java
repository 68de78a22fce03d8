/*
 * Shows the up-next playlist as a list that can be reordered and multi-selected. Data flows from
 * UpNextViewModel's episodes LiveData into the observer set in onViewCreated. That observer wraps
 * each FeedItem in an EpisodeItem and calls setEpisodeList, which titles the header, ends any open
 * action mode, fills the adapter and installs a fresh listener. Drags run through an
 * ItemTouchHelper and report the new order back to the view model. Selecting items opens a
 * contextual action mode; its delete item and the delete-all menu both go through a confirmation
 * dialog whose id is matched in onPositiveClick and onNegativeClick. The adapter is created in
 * onCreateView, while listHeader, playlistViewModel and the drag helpers are set in onViewCreated.
 * setEpisodeList relies on all of them.
 */
package com.dranerex.podcastguru.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.kitchensink.dialog.ConfirmationDialogFragment;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BaseSequentialEpisodeListFragment;
import com.dranerex.podcastguru.model.Episode;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import unnamed.AndroidUtils;
import unnamed.Analytics;
import unnamed.SoftAssertions;
import unnamed.ConfirmationDialogFragmentCallback;
import unnamed.DebugLogger;
import unnamed.DragHelper;
import unnamed.EpisodeAdapterBase;
import unnamed.EpisodeItem;
import unnamed.PlaybackState;
import unnamed.PlaylistEngine;
import unnamed.PlaylistModel;
import unnamed.UpNextAdapter;
import unnamed.UpNextViewModel;
import androidx.core.view.WindowCompat;

public class UpNextFragment extends BaseSequentialEpisodeListFragment implements ConfirmationDialogFragmentCallback {

    /**
     * Created in onCreateView; getEpisodeAdapter returns this same object to the base class and to
     * the drag helper.
     */
    private UpNextAdapter episodeAdapter;

    /**
     * Set when a selection starts. It is finished after an action item is handled and whenever a
     * new episode list arrives.
     */
    private ActionMode actionMode;

    private TextView listHeader;

    private UpNextViewModel playlistViewModel;

    /**
     * Both stay null until onViewCreated, and isDragAllowed treats a null swipeCallback as "no
     * drag in progress".
     */
    private ItemTouchHelper touchHelper;
    private DragHelper swipeCallback;

    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the
     * fragment. It only runs the delayed cleanup after an action item click.
     */
    private final Handler handler = new Handler();

    /**
     * Adds headerOffset pixels of top space above the first adapter row only, so that row starts
     * below the list header; onViewCreated passes the header height as the offset.
     */
    public static class HeaderOffsetDecoration extends RecyclerView.ItemDecoration {
        public final int headerOffset;
        public HeaderOffsetDecoration(int headerOffset) {
            this.headerOffset = headerOffset;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // getChildAdapterPosition gives RecyclerView.NO_POSITION for views that no longer have
            // an adapter position, so those never get the extra space.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top += headerOffset;
            }
        }
    }

    /**
     * Drives the contextual bar shown during multi-select. Creating it inflates the menu and
     * switches the status bar to a dark colour; destroying it clears the selection and restores
     * the up-next bar colour.
     */
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // darkText = true requests a light status-bar appearance, meaning dark icons, which suits
        // a light background colour.
        private void applyStatusBarAppearance(int colorId, boolean darkText) {
            FragmentActivity activity = requireActivity();
            Window window = activity.getWindow();
            window.setStatusBarColor(activity.getColor(colorId));
            WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(darkText);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            requireActivity().getMenuInflater().inflate(R.menu.cm_fragment_upnext, menu);
            applyStatusBarAppearance(R.color.greyish_brown, false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed, so it is not redrawn
            // here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_delete) {
                // The selection is stored in the view model before the dialog opens, because the
                // delayed runnable below clears the adapter's selection long before the user
                // answers. onPositiveClick then deletes from this stored copy.
                playlistViewModel.setSelectedEpisodes(getEpisodeAdapter().getSelectedEpisodes());
                ConfirmationDialogFragment dialogFragment =
                        ConfirmationDialogFragment.newInstance("delete_selected",
                                R.string.delete_selected,
                                R.string.confirm_delete_selected_episodes_from_playlist_msg,
                                R.string.delete, R.string.cancel,
                                R.style.DialogMessageText);
                dialogFragment.show(getChildFragmentManager(), "ConfirmationDialogFragment");
            }
            // Runs for every action item, not just delete. After 500 ms it clears the selection,
            // drops the loading state and closes the bar. Meanwhile setLoading(true) makes
            // onSelectionStarted refuse to open a new action mode.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getEpisodeAdapter().clearSelection();
                    setLoading(false);
                    actionMode.finish();
                }
            }, 500L);
            setLoading(true);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            episodeAdapter.setAnimationDuration(500L);

            getEpisodeAdapter().clearSelection();
            setLoading(false);

            // In light mode the up-next bar colour gets dark status-bar icons; in dark mode it
            // keeps light icons.
            if (!AndroidUtils.isDarkMode(getContext())) {
                applyStatusBarAppearance(R.color.upNextBarBackground, true);
            } else {
                applyStatusBarAppearance(R.color.upNextBarBackground, false);
            }
        }
    };

    @Override
    public String getSourceId() {
        return getString(R.string.custom_queue);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_upnext;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.options_fragment_upnext, menu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // From here on the adapter is attached to the list. It has no items or listener until the
        // first setEpisodeList call.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        episodeAdapter = new UpNextAdapter(getContext());
        getRecyclerView().setAdapter(episodeAdapter);
        onMiniPlayerInsetChanged(getTopInset());
        return root;
    }

    private void showDeleteAllDialog() {
        ConfirmationDialogFragment dialogFragment =
                ConfirmationDialogFragment.newInstance("delete_all",
                        R.string.confirm_delete_all_title,
                        R.string.confirm_delete_all_episodes_msg, R.string.delete, R.string.cancel,
                        R.style.DialogMessageText);
        dialogFragment.show(getChildFragmentManager(), "ConfirmationDialogFragment");
    }

    private void showEpisodeList() {
        getExceptionContainer().setVisibility(View.GONE);
        getRecyclerView().setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_shuffle) {
            playlistViewModel.shuffleQueue();
            return true;
        } else if (id == R.id.menu_delete_all) {
            showDeleteAllDialog();
            return true;
        }
        // Any other menu id is left to the base fragment.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "UpNext");
    }

    @Override
    public void refreshEpisodes(boolean userRequested) {
        // userRequested is ignored. Fresh data does not come back from this call but through the
        // episodes LiveData observed in onViewCreated.
        playlistViewModel.refresh();
    }

    @Override
    public void setEpisodeList(List<EpisodeItem> episodes) {
        // Off the main thread nothing is updated; the call only reports a soft assertion failure.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            String playlistName;
            PlaylistModel p = playlistViewModel.getPlaylist();
            // a playlist whose id and name are both "queue" is shown with the default title
            if (p != null && (!"queue".equals(p.getPlaylistId()) || !"queue".equals(p.getPlaylistName()))) {
                playlistName = p.getPlaylistName();
            } else {
                playlistName = getString(R.string.custom_queue);
            }
            listHeader.setText(getString(R.string.playlist_name_format, playlistName));
            // The adapter items are about to be replaced, so an open selection bar is closed
            // first. Its onDestroyActionMode clears the old selection.
            if (actionMode != null) {
                actionMode.finish();
            }
            showEpisodeList();
            episodeAdapter.setItems(episodes);
            episodeAdapter.setVisibleCount(getVisibleItemCount());
            // A new listener replaces the previous one on every list update; each callback reads
            // the fragment's current fields when it runs.
            episodeAdapter.setListener(new EpisodeAdapterBase.Listener() {
                @Override
                public void onSelectionStarted() {
                    // No action mode starts while the 500 ms cleanup after an action item is still
                    // pending.
                    if (createActionModeCallback() == null || isLoading()) return;

                    actionMode = startActionMode();
                    if (actionMode != null) {
                        // The bar title is the number of selected episodes, and
                        // onSelectionCountChanged keeps it updated.
                        actionMode.setTitle(Integer.toString(episodeAdapter.getSelectedCount()));
                    }
                }

                @Override
                public void onSelectionCountChanged(int numSelected) {
                    if (createActionModeCallback() == null || actionMode == null) return;

                    actionMode.setTitle(Integer.toString(numSelected));
                }

                @Override
                public void onDownloadClick(@NonNull FeedItem item) {
                    if (item instanceof Episode) {
                        downloadEpisode((Episode) item);
                    }
                }

                @Override
                public void onPlayClick(@NonNull FeedItem item) {
                    // While an episode is part of the selection, tapping its play button does
                    // nothing.
                    if (!episodeAdapter.selectionTracker.containsTag(item.getId())) {
                        togglePlayPause(item);
                    }
                }

                @Override
                public void onItemClick(@NonNull View view, @NonNull EpisodeItem episode) {
                    if (episode.getFeedItem() != null) {
                        handleItemSelected(episode.getFeedItem());
                    }
                }

                @Override
                public void onDragStart(RecyclerView.ViewHolder holder) {
                        touchHelper.startDrag(holder);
                }

                @Override
                public void onOrderChanged() {
                    // Sends the adapter's order after the move to the view model, with each item
                    // cast to Episode.
                    List<Episode> episodes = getEpisodeAdapter().getItems().stream()
                            .map(e -> (Episode) e).collect(Collectors.toList());
                    playlistViewModel.update(episodes);
                }
            });
        } else {
            SoftAssertions.fail("setEpisodeList must be called from the UI Thread");
        }
    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void setHideListened(boolean isChecked) {

    }

    @Override
    public boolean shouldHidePlayed() {
        return false;
    }

    @Override
    public void showEmptyMessage() {
        // Of the empty-state hooks, only this one acts: it clears the adapter's items.
        episodeAdapter.setItems(Collections.emptyList());
    }

    @Override
    public void onFetchCancelled() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ViewModelProvider(this) scopes the view model to the fragment, so it outlives view
        // recreation. The observer is tied to the view lifecycle, so it stops delivering once the
        // view is destroyed.
        playlistViewModel = new ViewModelProvider(this).get(UpNextViewModel.class);
        playlistViewModel.getEpisodes().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer() {
            @Override
            public void onChanged(Object value) {
                submitEpisodes((List) value);
            }

            void submitEpisodes(List uncastEpisodes) {
                // Unchecked cast of the LiveData value. Every FeedItem becomes one EpisodeItem, in
                // the same order.
                List<FeedItem> episodes = (List<FeedItem>) uncastEpisodes;
                List<EpisodeItem> episodeItems = episodes.stream().map(EpisodeItem::new).collect(Collectors.toList());
                setEpisodeList(episodeItems);
            }
        });
        // The adapter already exists here because onCreateView runs before onViewCreated.
        swipeCallback = new DragHelper(getEpisodeAdapter());
        touchHelper = new ItemTouchHelper(swipeCallback);
        touchHelper.attachToRecyclerView(getRecyclerView());
        listHeader = view.findViewById(R.id.list_header);
        int headerOffset = getResources().getDimensionPixelSize(R.dimen.upnext_header_height);
        getRecyclerView().addItemDecoration(new HeaderOffsetDecoration(headerOffset));

        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Counts consecutive onScrolled calls in one direction, not pixels. It is positive
            // while scrolling down and negative while scrolling up, restarts at ±1 when the
            // direction flips, and resets to 0 when dy is 0.
            int accumulatedScroll = 0;

            final int threshold = 10;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisibleItem = manager.findFirstVisibleItemPosition();

                    if (dy > 0) {
                        // User scrolled down
                        if (accumulatedScroll > 0)
                            accumulatedScroll++;
                        else
                            accumulatedScroll = 1;
                    } else if (dy < 0) {
                        // User scrolled up
                        if (accumulatedScroll < 0)
                            accumulatedScroll--;
                        else
                            accumulatedScroll = -1;
                    } else {
                        // Scrolling did not occur.
                        accumulatedScroll = 0;
                    }

                    // Near the top (first visible position 0 or 1) the header is always shown.
                    // Further down, 11 downward callbacks in a row give 11 > 10 and hide it, and
                    // 11 upward ones bring it back. Counts from -10 to 10 leave it as it is.
                    if (firstVisibleItem < 2) {
                        listHeader.setVisibility(View.VISIBLE);
                    } else if (accumulatedScroll > threshold) {
                        listHeader.setVisibility(View.GONE);
                    } else if (accumulatedScroll < -threshold) {
                        listHeader.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onEpisodeUpdated(String podcast) {

    }

    @Override
    public void onPlaylistChanged(String playlist) {

    }

    @Override
    public void collapseMiniPlayer() {
        // Collapsing the mini player here just dismisses the player controls.
        dismissPlayerControls();
    }

    @Override
    public void playEpisodes(List episodes, @NonNull Episode initialEpisode) {
        // not used in this context
    }

    @Override
    public void startEpisodePlayback(FeedItem episode, boolean videoPlayback) {
        // Requires the item to be an Episode; the PlaylistEngine call passes false together with
        // the caller's video flag.
        PlaylistEngine.getInstance(requireContext()).playEpisode((Episode) episode, false, videoPlayback);
    }

    @Override
    public boolean isPlaybackQueueActive() {
        return false;
    }

    public boolean isDragAllowed() {
        // Drags are allowed while the helper does not exist yet or is not in the middle of a drag.
        return swipeCallback == null || !swipeCallback.isDragging();
    }

    @Override
    public ActionMode.Callback createActionModeCallback() {
        return mActionModeCallback;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new MultiPodcastEpisodeListFragment.DividerDecoration(requireActivity());
    }

    @Override
    public EpisodeAdapterBase getEpisodeAdapter() {
        return episodeAdapter;
    }

    @Override
    public void onScreenSettingsChanged(PlaybackState playbackState, String action, String value) {
    }

    @Override
    public void onNegativeClick(String dialogId) {
        if ("delete_selected".equals(dialogId)) {
            // Cancelling a selected-items delete discards the selection saved in the view model.
            // Cancelling delete-all needs no cleanup.
            playlistViewModel.setSelectedEpisodes(null);
        }
    }

    @Override
    public void onPositiveClick(String dialogId) {
        // Dispatches on the dialog ids used when the dialogs were created; any other id is only
        // logged.
        if ("delete_selected".equals(dialogId)) {
            playlistViewModel.deleteSelectedEpisodes();
        } else if ("delete_all".equals(dialogId)) {
            playlistViewModel.clearQueue();
        } else {
            DebugLogger.error("PodcastGuru", "onPositiveClick unknown dialogId: " + dialogId);
        }
    }

}
