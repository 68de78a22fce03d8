/*
 * Shows the user's playlists in a two-column grid fed by a PlaylistViewModel, and switches the
 * screen between the grid, an empty placeholder, an offline view and an error panel as the view
 * model publishes snapshots or failures. Playback changes arrive from AudioRepository listener
 * callbacks, the engine's local "pe_state_change" broadcast and the view model's play-error
 * events, and most of them end in updateAdapterActiveState, which sets the adapter's active flag.
 * A selection in the adapter opens an action mode for reordering by drag, and when the adapter
 * reports layout complete its current order goes back to the view model. The adapter and touch
 * helper are built on the first non-empty snapshot and dropped in onDestroyView, so each new view
 * builds its own.
 */
package com.dranerex.podcastguru.fragment.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.playlist.CreatePlaylistActivity;
import com.dranerex.podcastguru.activity.playlist.PlaylistActivity;
import com.dranerex.podcastguru.fragment.base.BaseFragment;
import com.dranerex.podcastguru.playlist.model.ExtPlaylistInfo;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppComponents;
import unnamed.AudioRepository;
import unnamed.ConnectionStateRepository;
import unnamed.MiniPlayerInsetProvider;
import unnamed.DbResult;
import unnamed.DragHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.PlaylistActions;
import unnamed.PlaylistEngine;
import unnamed.PlaylistGridAdapter;
import unnamed.ActionModeHost;
import unnamed.EventObserver;
import unnamed.PlaylistViewHolder;
import unnamed.PlaylistViewModel;
import unnamed.PodcastSettings;
import unnamed.MiniPlayerInsetListener;
import unnamed.ViewHolderListener;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

public class PlaylistsGridFragment extends BaseFragment implements ActionModeHost, PlaylistActions, MiniPlayerInsetListener, ViewHolderListener {
    /**
     * Scoped to this fragment through ViewModelProvider(this) in onCreate; onViewCreated also adds
     * it as an observer of the fragment lifecycle.
     */
    public PlaylistViewModel viewModel;
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. Only result code -1 triggers a refresh; any other result code
     * leaves the list as it is.
     */
    public final ActivityResultLauncher activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>(){

        @Override
        public void onActivityResult(ActivityResult result) {

            if (result.getResultCode() == -1) {
                viewModel.refreshPlaylists();
            }
        }
    });
    /**
     * Null until the first non-empty snapshot and again after onDestroyView, which is why most
     * callers check it first.
     */
    public PlaylistGridAdapter adapter;
    public ItemTouchHelper itemTouchHelper;
    public ProgressBar progressBar;
    public ViewGroup rootView;
    public View bannerView;
    public RecyclerView recyclerView;
    public View errorContainer;
    public ViewGroup exceptionView;

    /**
     * Guards against opening a second action mode and makes finishActionMode do nothing when no
     * mode is open; cleared by both finishActionMode and onDestroyActionMode.
     */
    public boolean actionModeActive;

    public ActionMode actionMode;

    /**
     * All three callbacks do the same work: recompute whether the grid shows the active playlist.
     */
    public final AudioRepository.PlaybackListener playerStateListener = new AudioRepository.PlaybackListenerAdapter(){

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            PlaylistsGridFragment.this.updateAdapterActiveState();
        }

        @Override
        public void onPlaybackUpdated() {
            PlaylistsGridFragment.this.updateAdapterActiveState();
        }

        @Override
        public void onCastStateChanged(boolean connected) {
            PlaylistsGridFragment.this.updateAdapterActiveState();
        }
    };

    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback(){
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();

            // Only the dismiss item is handled here; returning false reports any other item as not
            // consumed.
            if (id == R.id.menu_dismiss) {
                PlaylistsGridFragment.this.finishActionMode();
                return true;
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = PlaylistsGridFragment.this.requireActivity().getMenuInflater();
            inflater.inflate(R.menu.cm_fragment_playlists, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // The framework calls this however the mode ends, including from finishActionMode, so
            // the adapter reset and the field clearing also cover a mode closed from outside the
            // fragment.
            if (PlaylistsGridFragment.this.adapter != null)
                PlaylistsGridFragment.this.adapter.reset();
            PlaylistsGridFragment.this.actionModeActive = false;
            PlaylistsGridFragment.this.actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }
    };

    public final BroadcastReceiver stateReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {

            // Anything other than ACTIVE, or a broadcast that arrives before the adapter exists,
            // is ignored.
            PlaylistEngine.PlaybackState state = (PlaylistEngine.PlaybackState) intent.getSerializableExtra("state");
            if (state == PlaylistEngine.PlaybackState.ACTIVE && adapter != null) {
                adapter.setActivePlaylist(PlaylistEngine.getInstance(getActivity()).getPlaylistId());
                recyclerView.scrollToPosition(0);
                updateAdapterActiveState();
            }
        }
    };

    /**
     * Bottom inset supplied by the parent; used once in onCreateView for the initial list padding.
     */
    public int getParentOffset() {

        Fragment parentFragment = getParentFragment();
        // A parent that does not implement MiniPlayerInsetProvider contributes no offset.
        return parentFragment instanceof MiniPlayerInsetProvider ? ((MiniPlayerInsetProvider)parentFragment).getMiniPlayerInset() : 0;
    }

    /**
     * Called only from applyPlaylistsState while adapter is null, so each view gets one adapter
     * and one ItemTouchHelper. This fragment receives the adapter's actions, and a
     * SortActionModeListener receives its selection events.
     */
    public final void setupAdapter(List<ExtPlaylistInfo> playlists) {
        adapter = new PlaylistGridAdapter(this, playlists);
        recyclerView.setAdapter(adapter);
        DragHelper dragHelper = new DragHelper(adapter, true){

            // Holders showing a media button are neither dragged nor used as drop targets
            @Override
            public int getMovementFlags(RecyclerView recycler, RecyclerView.ViewHolder holder) {
                return (holder instanceof PlaylistViewHolder && ((PlaylistViewHolder)holder).hasMediaButton()) ? ItemTouchHelper.Callback.makeMovementFlags(0, 0) : super.getMovementFlags(recycler, holder);
            }

            @Override
            public boolean onMove(RecyclerView recycler, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {

                // Movement flags already stop these holders from being dragged; the target check
                // also stops other items from being dropped onto them.
                if (holder instanceof PlaylistViewHolder && ((PlaylistViewHolder) holder).hasMediaButton())
                    return false;
                if (target instanceof PlaylistViewHolder && ((PlaylistViewHolder) target).hasMediaButton())
                    return false;
                return super.onMove(recycler, holder, target);
            }
        };
        itemTouchHelper = new ItemTouchHelper(dragHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.setActionListener(this);
        adapter.setSelectionListener(new PlaylistsGridFragment.SortActionModeListener());
    }

    private void showCustomView(View view) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);

        // Clearing first keeps only one child in the container, so repeated calls never stack
        // views.
        exceptionView.removeAllViews();
        exceptionView.addView(view);
        exceptionView.setVisibility(View.VISIBLE);
    }

    public final void showEmptyState() {
        View emptyView = getLayoutInflater().inflate(R.layout.component_playlists_empty, rootView, false);
        showPlaceholderView(emptyView);
    }

    private void showOfflineState() {
        View offlineView = getLayoutInflater().inflate(R.layout.component_offline, rootView, false);
        Button browseButton = offlineView.findViewById(R.id.button_browse_offline);
        // INVISIBLE hides the button but keeps its space in the layout.
        browseButton.setVisibility(View.INVISIBLE);
        showCustomView(offlineView);
    }

    public void showPlaceholderView(View view) {
        exceptionView.removeAllViews();
        exceptionView.addView(view);
        exceptionView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
    }

    /**
     * The list's visibility is left alone, so an error over an already shown grid keeps the grid
     * visible. Each call replaces the retry listener on the button.
     */
    public void showError(String message, View.OnClickListener listener) {
        errorContainer.setVisibility(View.VISIBLE);
        ((TextView) errorContainer.findViewById(R.id.error_message)).setText(message);
        errorContainer.findViewById(R.id.error_button).setOnClickListener(listener);
        progressBar.setVisibility(View.GONE);
        exceptionView.setVisibility(View.GONE);
    }

    public final void applyPlaylistsState(PlaylistViewModel.PlaylistSnapshot snapshot) {

        // A snapshot that arrives while the fragment is detached is dropped, since inflating and
        // reading the context both need a host.
        if (getContext() == null) return;
        List playlists = snapshot.getPlaylists();
        // The banner is shown only while offline with playlists listed
        boolean showBanner = !ConnectionStateRepository.getInstance().isConnected() && !playlists.isEmpty();
        bannerView.setVisibility(showBanner ? View.VISIBLE : View.GONE);

        if (!playlists.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            exceptionView.setVisibility(View.GONE);
            errorContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                setupAdapter(playlists);
            } else {
                adapter.updatePlaylists(playlists);
            }
            updateAdapterActiveState();
        } else {
            // The existing adapter is emptied rather than discarded so a later non-empty snapshot
            // reuses it.
            PlaylistGridAdapter currentAdapter = adapter;
            if (currentAdapter != null) {
                currentAdapter.updatePlaylists(new ArrayList<>());
            }
            // No playlists at all gives the empty state; playlists that exist but are filtered out
            // give the offline view. If neither holds, the current visibilities stay as they are.
            if (!snapshot.hasPlaylists()) {
                showEmptyState();
            } else if (snapshot.isFiltered()) {
                showOfflineState();
            }
        }
    }

    /**
     * The flag is true only when the controller state is 3 or one of
     * AudioRepository.transitionStates and the engine is ACTIVE. For example, state 3 with the
     * engine ACTIVE gives true, state 3 with any other engine state gives false, and any other
     * controller state gives false without consulting the engine.
     */
    public final void updateAdapterActiveState() {
        int state;
        if (getContext() == null || !isAdded() || adapter == null) {
            return;
        }
        state = getPlaybackController().getState();
        if (state != 3 && !AudioRepository.transitionStates.contains(state)) {
            adapter.setActive(false);
            return;
        }

        PlaylistEngine.PlaybackState engineState = PlaylistEngine.getInstance(getContext()).getState();
        if (engineState != PlaylistEngine.PlaybackState.ACTIVE) {
            adapter.setActive(false);
        } else {
            adapter.setActive(true);
        }
    }

    /**
     * State 3 pauses; a transition state stops; any other state does nothing.
     */
    @Override
    public void onPauseButtonClick(PlaylistInfo info) {
        AudioRepository audioRepository = getPlaybackController();
        int state = audioRepository.getState();
        if (state == 3) {
            audioRepository.pause();
            return;
        }
        if (AudioRepository.transitionStates.contains(state)) {
            audioRepository.stop();
        }
    }

    @Override
    public void finishActionMode() {
        if (actionModeActive) {
            PlaylistGridAdapter currentAdapter = adapter;
            if (currentAdapter != null) {
                currentAdapter.reset();
            }
            // The flag is cleared before finish(), which then invokes onDestroyActionMode to reset
            // the adapter and clear the fields again.
            actionModeActive = false;
            ActionMode mode = actionMode;
            if (mode != null) {
                mode.finish();
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ItemTouchHelper helper = itemTouchHelper;
        if (helper != null) {
            helper.startDrag(holder);
        }
    }

    @Override
    public void onMiniPlayerInsetChanged(int offset) {
        // Only the bottom padding carries the offset; left, top and right are set to zero.
        recyclerView.setPadding(0, 0, 0, offset);
    }

    @Override
    public void onLayoutComplete() {
        viewModel.reorderPlaylists(adapter.getPlaylists());
    }

    @Override
    public void onPlayButtonClick(PlaylistInfo info) {

        AudioRepository audioRepository = getPlaybackController();
        // A tap on the playlist the engine already holds resumes it while the controller is
        // connected. Otherwise the view model starts that playlist.
        if (info.getId().equals(PlaylistEngine.getInstance(getContext()).getPlaylistId()) && audioRepository.isControllerConnected())
            audioRepository.play();
        else
            viewModel.playPlaylist(info);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        viewModel = new ViewModelProvider(this).get(PlaylistViewModel.class);
        // Observed with the fragment as owner, so it is registered once per fragment instance
        // rather than once per view.
        viewModel.getPlaylists().observe(this, new androidx.lifecycle.Observer<DbResult<PlaylistViewModel.PlaylistSnapshot>>() {
            @Override
            public void onChanged(DbResult<PlaylistViewModel.PlaylistSnapshot> result) {
                if (result.isSuccess())
                    applyPlaylistsState(result.getData());
                else {
                    Throwable error = result.getError();
                    showError(error.getMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The retry button simply asks the view model to load again.
                            viewModel.refreshPlaylists();
                        }
                    });
                }
            }
        });
        viewModel.getPlaybackState().observe(this, new EventObserver<PlaylistViewModel.PlaylistPlayError>() {
            @Override
            public void onValue(PlaylistViewModel.PlaylistPlayError error) {
                // NO_EPISODES gets its own message; every other error gets the generic one.
                int messageId = error == PlaylistViewModel.PlaylistPlayError.NO_EPISODES ? R.string.unable_to_start_playlist_no_episodes : R.string.unable_to_start_playlist;
                Context context = requireContext();
                Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
                PlaylistGridAdapter currentAdapter = adapter;
                if (currentAdapter != null) {
                    String playlistId = PlaylistEngine.getInstance(context).getPlaylistId();
                    AudioRepository audioRepository = AudioRepository.getInstance(context);
                    // After a failed start the grid is marked active again if the engine still
                    // holds a playlist id and audio is playing; notifyDataSetChanged then redraws
                    // every item either way.
                    if (playlistId != null && audioRepository.isPlaying())
                        adapter.setActive(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.options_fragment_playlists_grid, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_playlists, container, false);
        recyclerView = rootView.findViewById(R.id.playlist);
        progressBar = rootView.findViewById(R.id.progress_loading);
        errorContainer = rootView.findViewById(R.id.error_container);
        exceptionView = rootView.findViewById(R.id.exception_view);
        bannerView = rootView.findViewById(R.id.banner_view);
        TextView wifiView = bannerView.findViewById(R.id.turn_on_wifi_view);
        if (wifiView != null)
            wifiView.setOnClickListener(view -> {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            });
        // Two columns; the span lookup below lets some items take the whole row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Items of view type 0 take the full row
            @Override
            public int getSpanSize(int position) {
                // Before the adapter exists every position takes one column.
                if (adapter == null)
                    return 1;
                else
                    return (adapter.getItemViewType(position) == 0) ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        // Initial bottom padding; later changes arrive through onMiniPlayerInsetChanged.
        onMiniPlayerInsetChanged(getParentOffset());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with addListener in onViewCreated, so each view registers the listener once and
        // removes it before the view goes away.
        getPlaybackController().removeListener(playerStateListener);
        super.onDestroyView();
        // The action mode is closed before adapter is nulled so its reset reaches the current
        // adapter; with adapter null the next snapshot builds a fresh one for the new
        // RecyclerView.
        finishActionMode();
        adapter = null;
        itemTouchHelper = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        PodcastSettings settings;
        settings = AppComponents.getInstance().getPodcastSettings(requireContext());
        int id = item.getItemId();

        if (id == R.id.menu_create_playlist) {
            Intent intent = new Intent(getActivity(), CreatePlaylistActivity.class);
            // Launching through the registered launcher is what lets a successful creation refresh
            // the list.
            activityResultLauncher.launch(intent);
        } else if (id == R.id.menu_sort_alphabetical) {
            viewModel.sortAlphabetically();
        } else if (id == R.id.menu_enable_history_playlist) {
            settings.setHistoryPlaylistEnabled(true);
            // Invalidating the menu makes onPrepareOptionsMenu swap the enable and disable items
            // to match the new setting.
            requireActivity().invalidateOptionsMenu();
            viewModel.refreshPlaylists();
        } else if (id == R.id.menu_disable_history_playlist) {
            settings.setHistoryPlaylistEnabled(false);
            // The refresh runs in the completion consumer, so it follows the deletion of the
            // "history" playlist instead of racing it; the Boolean passed in is not read.
            AppComponents.getInstance().getPlaylistRepository(requireContext()).deletePlaylist("history", createBoostCallback(), (java.util.function.Consumer<Boolean>) result -> viewModel.refreshPlaylists());
            requireActivity().invalidateOptionsMenu();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so engine state broadcasts are handled only
        // while the fragment is resumed.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(stateReceiver);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Exactly one of the two history items is visible, chosen by the current setting.
        boolean historyEnabled = AppComponents.getInstance().getPodcastSettings(requireContext()).isHistoryPlaylistEnabled();
        MenuItem enableItem = menu.findItem(R.id.menu_enable_history_playlist);
        if (enableItem != null) {
            enableItem.setVisible(!historyEnabled);
        }
        MenuItem disableItem = menu.findItem(R.id.menu_disable_history_playlist);
        if (disableItem != null) {
            disableItem.setVisible(historyEnabled);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(requireContext());
        // The list is refreshed on every resume, including the first.
        broadcasts.registerReceiver(stateReceiver, new IntentFilter("pe_state_change"));
        viewModel.refreshPlaylists();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getLifecycle().addObserver(viewModel);
        getPlaybackController().addListener(playerStateListener);
    }

    @Override
    public void onPlaylistClick(ExtPlaylistInfo info) {
        // An open action mode is closed before leaving for the playlist screen.
        if (actionModeActive)
            finishActionMode();
        startActivity(PlaylistActivity.createIntent(getActivity(), info));
    }

    /**
     * Opens the support action mode on the first selection and titles it with the sort-order
     * string; further selections while it is open are ignored.
     */
    public class SortActionModeListener implements PlaylistGridAdapter.SelectionListener {
        @Override
        public void onSelectionStarted() {
            if (actionModeActive)
                return;
            actionModeActive = true;
            actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(actionModeCallback);
            actionMode.setTitle(R.string.adjust_sort_order);
        }
    }
}
