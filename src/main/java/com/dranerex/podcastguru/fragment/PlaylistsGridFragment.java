/*
 * Shows the user's playlists in a two-column grid loaded through PlaylistsGridFragmentViewModel,
 * switching between the grid, an empty panel, an offline panel and an error message with retry. It
 * keeps the adapter's playing indicator in step with three sources: the media session's playback
 * state, Cast session events and a local broadcast of PlaylistEngine state. Every source funnels
 * into updatePlaybackState, which is deduplicated through lastPlaybackState. Lifecycle calls pair
 * up: onCreate builds the media browser and observes the data; onStart connects the browser and
 * binds the download service, and onStop reverses both; onResume registers the receiver and Cast
 * listener and reloads, and onPause reverses that. The options menu creates playlists and turns
 * the history playlist on or off.
 */
package com.dranerex.podcastguru.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanor.android.http.download.DownloadService;
import com.vallanor.android.http.download.IDownloadService;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.dranerex.kitchensink.audio.PodcastAudioService;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.PlaylistActivity;
import com.dranerex.podcastguru.dialog.CreatePlaylistDialogFragment;
import com.dranerex.podcastguru.repository.PreferencesRepository;
import com.dranerex.podcastguru.viewmodel.PlaylistsGridFragmentViewModel;

import logging.AppLog;

import playlist.PlaylistEngine;

import java.util.List;

import model.PlaylistItem;

import adapter.PlaylistsGridAdapter;
import adapter.PlaylistsGridListener;

import host.BottomBarHost;

import provider.RepositoryProvider;

import result.Resource;

import ui.BottomPaddingListener;

public class PlaylistsGridFragment extends Fragment
        implements PlaylistsGridListener, CreatePlaylistDialogFragment.Listener, BottomPaddingListener {
    /**
     * Handles the "pe_state_change" broadcast registered in onResume. Only the ACTIVE state does
     * anything: it copies the engine's active playlist id into the adapter and scrolls back to the
     * first position. Every other state is ignored.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlaylistEngine.State newState =
                    (PlaylistEngine.State) intent.getSerializableExtra("state");
            if (newState == PlaylistEngine.State.ACTIVE) {
                // The adapter stays null until the first non-empty load in showPlaylists, so a
                // broadcast that arrives earlier changes nothing.
                if (adapter != null) {
                    adapter.setActivePlaylistId(PlaylistEngine.getInstance(D0()).getActivePlaylistId());
                    recyclerView.scrollToPosition(0);
                }
            }
        }
    };

    private MediaBrowserCompat mediaBrowser;
    private MediaControllerCompat mediaController;
    private MediaControllerCompat.TransportControls transportControls;
    private PlaylistsGridAdapter adapter;
    /**
     * Holds the last state int applied to the adapter. Setting it to -1, which matches no
     * PlaybackStateCompat state, forces the next update to be applied.
     */
    private int lastPlaybackState;
    /**
     * Latest playback snapshot. It is set from the controller when the browser connects and in
     * onResume, and from onPlaybackStateChanged.
     */
    private PlaybackStateCompat playbackState;
    private IDownloadService downloadService;
    private boolean downloadBound;
    private ViewGroup rootView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View errorContainer;
    private PlaylistsGridFragmentViewModel viewModel;
    /**
     * Container whose single child is replaced by the empty or offline panel. errorContainer is a
     * separate area that holds the message and the retry button.
     */
    private ViewGroup exceptionView;
    private CastContext castContext;


    /**
     * Update the adapter's playing indicator to match the current playback state.
     */
    private void updatePlaybackState() {
        // The guard returns without touching lastPlaybackState, so once a controller and snapshot
        // exist, the first real state is still applied.
        if ((playbackState == null) ||
                (mediaController == null) ||
                (!isAdded()) ||
                (mediaController.getPlaybackState() == null)) {
            return;
        }

        int stateAsInt = playbackState.getState();
        // For example, two STATE_PLAYING callbacks in a row: the first records 3 and updates the
        // adapter, and the second returns here.
        if (lastPlaybackState == stateAsInt) {
            return;
        } else {
            lastPlaybackState = stateAsInt;
        }

        // States not listed, such as STATE_NONE, leave the indicator unchanged but are still
        // recorded in lastPlaybackState.
        switch (stateAsInt) {
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_ERROR:
                if (adapter != null) {
                    adapter.setPlaying(false);
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_FAST_FORWARDING:
            case PlaybackStateCompat.STATE_REWINDING:
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_CONNECTING:
            case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS:
            case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
            case PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM:
                // A playing-type state turns the indicator on only while the engine is ACTIVE.
                // Otherwise the state is still recorded, so the indicator is not set until the
                // state changes or lastPlaybackState is reset.
                if (adapter != null && PlaylistEngine.getInstance(getContext()).getState() == PlaylistEngine.State.ACTIVE) {
                    adapter.setPlaying(true);
                }
                break;
        }
    }

    /**
     * Only onPlaybackStateChanged does work here: it stores the new snapshot and reruns the
     * deduplicated update. The other overrides only call the base class.
     */
    private MediaControllerCompat.Callback mediaCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onAudioInfoChanged(MediaControllerCompat.PlaybackInfo event) {
            super.onAudioInfoChanged(event);
        }

        @Override
        public void binderDied() {
            super.binderDied();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            playbackState = state;
            updatePlaybackState();
        }

        @Override
        public void i() {
            super.i();
        }
    };

    /**
     * Every Cast session event reruns updatePlaybackState on the stored snapshot. Because of the
     * dedupe check, the adapter changes only if that snapshot's state differs from the last one
     * applied. The listener is added in onResume and removed in onPause.
     */
    private SessionManagerListener<Session> castSessionListener = new SessionManagerListener<Session>() {

        @Override
        public void onSessionEnded(Session session, int error) {
            updatePlaybackState();
        }

        @Override
        public void onSessionEnding(Session session) {
            updatePlaybackState();
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
            updatePlaybackState();
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            updatePlaybackState();
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
            updatePlaybackState();
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
            updatePlaybackState();
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            updatePlaybackState();
        }

        @Override
        public void onSessionStarting(Session session) {
            updatePlaybackState();
        }

        @Override
        public void onSessionSuspended(Session session, int error) {
            updatePlaybackState();
        }
    };

    /**
     * downloadService stays null until the bind completes; onStop unbinds whenever bindService
     * succeeded.
     */
    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the raw binder into the IDownloadService interface through its AIDL stub.
            downloadService = IDownloadService.Stub.asInterface(service);
        }

        // downloadService is left as it is here; only onStop clears it.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


    /**
     * Called for successful loads. An empty list shows the empty panel and clears the current
     * adapter's items. A non-empty list builds a fresh adapter each time, so any earlier playing
     * indicator is lost; that is why lastPlaybackState is reset below.
     */
    private void showPlaylists(List playlists, boolean offline) {
        // The observer can fire when no host context exists; in that case the views are left
        // alone.
        if (getContext() == null) {
            return;
        }

        if (playlists.size() == 0) {
            showEmptyView();

            if (adapter != null) {
                adapter.getItems().clear();
            }

            return;
        }

        progressBar.setVisibility(View.GONE);
        exceptionView.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);

        adapter = new PlaylistsGridAdapter(this, playlists);
        // The starting status is mapped from the stored snapshot, which is still null until the
        // media controller has connected.
        adapter.setPlaybackStatus(viewModel.getPlaybackStatus(playbackState));
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);

        // Without the -1 reset, an unchanged state would be skipped by the dedupe check and the
        // new adapter would never get setPlaying.
        lastPlaybackState = -1;
        updatePlaybackState();

        if (offline && adapter.getItems().isEmpty()) {
            showOfflineView();
        }
    }


    /**
     * Target of deletePlaylist's success callback. The Void result is ignored and the playlists
     * are reloaded.
     */
    private void refresh(Void voidResult) {
        viewModel.loadPlaylists();
    }

    private void showEmptyView() {
        // Inflating against rootView with attach set to false gives the panel rootView's layout
        // params without adding it there; showExceptionView places it instead.
        showExceptionView(getLayoutInflater().inflate(R.layout.component_playlists_empty, rootView, false));
    }

    /**
     * Makes the same visibility switch as showExceptionView: only the panel stays visible.
     */
    private void showPanelView(View view) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        exceptionView.removeAllViews();
        exceptionView.addView(view);
        exceptionView.setVisibility(View.VISIBLE);
    }

    private void showOfflineView() {
        View offlineView = getLayoutInflater().inflate(R.layout.component_offline, rootView, false);
        Button browseOfflineButton = offlineView.findViewById(R.id.button_browse_offline);
        browseOfflineButton.setVisibility(View.VISIBLE);
        browseOfflineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no parent, the click does nothing. Any parent must be a MyPodcastsFragment,
                // or the cast throws ClassCastException.
                if (getParentFragment() != null) {
                    ((MyPodcastsFragment) getParentFragment()).browseOffline();
                }
            }
        });

        showPanelView(offlineView);
    }


    @Override
    public void setBottomPadding(int bottomPadding) {
        // Replaces all padding: left, top and right become 0 and only the bottom is set.
        // onCreateView calls this with the host bar height.
        recyclerView.setPadding(0, 0, 0, bottomPadding);
    }

    /**
     * Returns 0 when there is no parent or the parent is not a BottomBarHost, so no extra padding
     * is added.
     */
    public int getBottomBarHeight() {
        Fragment parent = getParentFragment();
        if (parent instanceof BottomBarHost) {
            return ((BottomBarHost) parent).getBottomBarHeight();
        }

        return 0;
    }

    public void showExceptionView(View exception) {
        exceptionView.removeAllViews();
        exceptionView.addView(exception);
        exceptionView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
    }

    /**
     * Unlike the panel views, this leaves the recyclerView's visibility unchanged, so an already
     * shown grid stays visible next to the error. The retry listener is replaced on each call.
     */
    public void showErrorMessage(String message, View.OnClickListener listener) {
        errorContainer.setVisibility(View.VISIBLE);
        TextView errorTextView = errorContainer.findViewById(R.id.error_message);
        errorTextView.setText(message);
        errorContainer.findViewById(R.id.error_button).setOnClickListener(listener);
        progressBar.setVisibility(View.GONE);
        exceptionView.setVisibility(View.GONE);
    }

    /**
     * Reads the controller's live state rather than the stored snapshot. Only PLAYING, BUFFERING
     * and CONNECTING lead to a transport call; any other state does nothing.
     */
    @Override
    public void togglePlayback(PlaylistItem playlistVM) {
        if ((mediaController == null) || (mediaController.getPlaybackState() == null)) {
            return;
        }

        int state = mediaController.getPlaybackState().getState();
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
                if (transportControls != null) {
                    transportControls.a();
                }
                break;

            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_CONNECTING:
                if (transportControls != null) {
                    transportControls.f();
                }
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Scoped to this fragment, so the view model outlives configuration changes for as long as
        // the fragment's ViewModelStore exists.
        viewModel = new ViewModelProvider(this).get(PlaylistsGridFragmentViewModel.class);

        // Built once per fragment instance, against the application context and the
        // PodcastAudioService component. The override that reads the session token builds the
        // controller, attaches mediaCallback, stores the transport controls and snapshot, then
        // applies the state. Failures are only logged; mediaController or transportControls may
        // stay null, and the playback methods then return early.
        mediaBrowser = new MediaBrowserCompat(
                requireContext().getApplicationContext(),
                new ComponentName(requireContext(), PodcastAudioService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void a() {
                        try {
                            // The token comes from the browser. Any exception in this block, such
                            // as requireContext throwing when the fragment is detached, is caught
                            // and logged below.
                            MediaSessionCompat.Token token = mediaBrowser.c();
                            mediaController =
                                    new MediaControllerCompat(requireContext().getApplicationContext(), token);
                            mediaController.getTransportControls();
                            mediaController.h(mediaCallback);
                            transportControls = mediaController.getTransportControls();
                            // Seeds the snapshot so the indicator reflects the current state
                            // before any onPlaybackStateChanged arrives.
                            playbackState = mediaController.getPlaybackState();
                            updatePlaybackState();
                        } catch (Exception e) {
                            AppLog.logError("PodcastGuru", "Error initializing the MediaController", e);
                        }
                    }

                    @Override
                    public void b() {
                        AppLog.logMessage("PodcastGuru", PlaylistsGridFragment.class.getSimpleName() + ": MediaBrowser connection failed");
                    }

                    @Override
                    public void c() {
                        AppLog.logMessage("PodcastGuru", PlaylistsGridFragment.class.getSimpleName() + ": MediaBrowser connection suspended");
                    }
                },
                null);


        // getSharedInstance can throw when Google Play services is unavailable. castContext then
        // stays null, and every Cast listener call is skipped.
        try {
            castContext = CastContext.getSharedInstance(requireContext().getApplicationContext());
        } catch (Exception e) {
            AppLog.logWarning("PodcastGuru", "Can't get cast context - missing or outdated Google services?");
        }

        // Observed with the fragment as owner, so updates arrive only while it is at least
        // STARTED, which is after its views exist.
        viewModel.getPlaylistsData().observe(this, new Observer<Resource<PlaylistsGridFragmentViewModel.PlaylistsData>>() {
            @Override
            public void onChanged(Resource<PlaylistsGridFragmentViewModel.PlaylistsData> resource) {
                if (resource.isSuccess()) {
                    // This local shadows the viewModel field, so the retry listener below names
                    // PlaylistsGridFragment.this.viewModel to reach the field.
                    PlaylistsGridFragmentViewModel.PlaylistsData viewModel = resource.getData();
                    showPlaylists(viewModel.getPlaylists(), viewModel.isOffline());
                } else {
                    Throwable error = resource.getError();
                    showErrorMessage(error.getMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlaylistsGridFragment.this.viewModel.loadPlaylists();
                        }
                    });
                }
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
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

        GridLayoutManager layoutManager = new GridLayoutManager(D0(), 2);
        // The lookup reads the adapter field at layout time, so it follows whichever adapter
        // showPlaylists created most recently.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 0 spans both columns
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 2;
                }

                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        // The padding is applied once when the view is created; the host can change it later
        // through setBottomPadding.
        setBottomPadding(getBottomBarHeight());

        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        PreferencesRepository repository = RepositoryProvider.getInstance().getPreferencesRepository(requireContext());

        switch (item.getItemId()) {
            case R.id.menu_create_playlist:
                new CreatePlaylistDialogFragment().show(getChildFragmentManager(), null);
                break;
            case R.id.menu_disable_history_playlist:
                // Turns the preference off first, then deletes the "history" playlist. The reload
                // happens in refresh only once the delete reports success. invalidateOptionsMenu
                // reruns onPrepareOptionsMenu, which swaps the enable and disable items.
                repository.setHistoryPlaylistEnabled(false);
                RepositoryProvider.getInstance().getPlaylistRepository(requireContext()).deletePlaylist("history", this::refresh, null);
                requireActivity().invalidateOptionsMenu();
                break;
            case R.id.menu_enable_history_playlist:
                // Enabling creates nothing here: it sets the preference and reloads at once.
                repository.setHistoryPlaylistEnabled(true);
                requireActivity().invalidateOptionsMenu();
                viewModel.loadPlaylists();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    @Override
    public void onPause() {
        super.onPause();

        // Cancels any load in progress and removes the receiver and Cast listener, mirroring
        // onResume, so no updates reach the grid while paused.
        viewModel.cancelLoading();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(stateReceiver);

        if (castContext != null) {
            castContext.getSessionManager().removeSessionManagerListener(castSessionListener);
        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Exactly one history item is visible: "disable" when history is enabled, "enable"
        // otherwise. The null checks allow a menu that lacks either item.
        boolean show = RepositoryProvider.getInstance().getPreferencesRepository(requireContext()).isHistoryPlaylistEnabled();

        MenuItem historyGone = menu.findItem(R.id.menu_enable_history_playlist);
        if (historyGone != null) {
            historyGone.setVisible(!show);
        }
        MenuItem historyEnabled = menu.findItem(R.id.menu_disable_history_playlist);
        if (historyEnabled != null) {
            historyEnabled.setVisible(show);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reset so the first update after resuming is applied even if the state did not change
        // while paused.
        lastPlaybackState = -1;
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(stateReceiver, new IntentFilter("pe_state_change"));

        viewModel.loadPlaylists();

        // Only refreshes the snapshot. The adapter picks it up when the reload reaches
        // showPlaylists or when the next callback arrives.
        MediaControllerCompat mediaController2 = mediaController;
        if (mediaController2 != null) {
            playbackState = mediaController2.getPlaybackState();
        }

        if (castContext != null) {
            castContext.getSessionManager().addSessionManagerListener(castSessionListener);
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        try {
            // The isConnected check skips a browser that is already connected. An
            // IllegalStateException from the call is logged and startup continues.
            if (!mediaBrowser.isConnected()) {
                mediaBrowser.a();
            }
        } catch (IllegalStateException e) {
            AppLog.logError("PodcastGuru", "ISE caught, already connecting perhaps?", e);
        }

        Context context = requireContext();
        // The bind is paired with onStop, which unbinds whenever bindService succeeded.
        downloadBound = context.bindService(DownloadService.createBindIntent(context), downloadConnection, Context.BIND_AUTO_CREATE);
    }


    @Override
    public void onStop() {
        super.onStop();

        // mediaController is kept after stopping; the next browser connection builds a new
        // controller to replace it.
        if (mediaController != null) {
            mediaController.l(mediaCallback);
        }

        if (mediaBrowser != null) {
            // After disconnecting, isConnected returns false, so onStart connects again.
            mediaBrowser.disconnect();
        }

        // The bound flag and downloadService are cleared so that a later onStop skips unbinding
        // until a new bind succeeds.
        if (downloadBound) {
            requireContext().unbindService(downloadConnection);
            downloadBound = false;
            downloadService = null;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getLifecycle().a(viewModel);
    }


    @Override
    public void openPlaylist(PlaylistItem playlistVM) {
        // PlaylistActivity receives the playlist id under "key_extra_playlist_id".
        Intent intent = new Intent(D0(), PlaylistActivity.class);
        intent.putExtra("key_extra_playlist_id", playlistVM.getPlaylist().getId());
        startActivity(intent);
    }

    @Override
    public void onPlaylistChanged(PlaylistItem playlistVM) {
        // Any change the adapter reports reloads the whole list, which rebuilds the adapter in
        // showPlaylists.
        viewModel.loadPlaylists();
    }


    @Override
    public void onPlaylistPlayClicked(PlaylistItem playlistVM) {
        // Play on the engine's active playlist calls the transport controls instead of starting it
        // again. If the controls are not ready yet, the click falls through to playPlaylist like
        // any other playlist.
        if (playlistVM.getPlaylist().getId().equals(PlaylistEngine.getInstance(getContext()).getActivePlaylistId())) {
            if (transportControls != null) {
                transportControls.b();
                return;
            }
        }

        viewModel.playPlaylist(playlistVM);
    }

}
