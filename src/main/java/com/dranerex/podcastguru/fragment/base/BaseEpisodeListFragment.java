/*
 * Abstract base for fragments that show a list of episodes and connect it to playback, downloads,
 * sharing and playlists through a details overlay panel. onCreateView inflates the subclass layout
 * and registers a download listener. onViewCreated adds offline-repository and audio listeners
 * plus the back callback. onResume registers two local broadcast receivers and starts a 30-second
 * progress refresh, which onPause undoes, and onDestroyView removes the listeners. Tapping an item
 * opens the lazily created panel. Playing and enqueueing rebuild the "queue" playlist, save it
 * through the feed manager and reload it into the playlist engine, while subclasses supply the
 * episodes and react to the abstract state hooks.
 */
package com.dranerex.podcastguru.fragment.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.MiniPlayerBaseActivity;
import com.dranerex.podcastguru.application.PgApplication;
import com.dranerex.podcastguru.dialog.CreatePlaylistDialogFragment;
import com.dranerex.podcastguru.dialog.PlaylistDialogFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import unnamed.AndroidUtils;
import unnamed.AudioRepository;
import unnamed.BackCallback;
import unnamed.Callbacks;
import unnamed.MiniPlayerInsetProvider;
import unnamed.DebugLogger;
import unnamed.Dimensions;
import unnamed.EpisodeDownloadManager;
import unnamed.EpisodeDetailsView;
import unnamed.EpisodeDetailsHost;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.OfflineEpisodeRepository;
import unnamed.PlaybackState;
import unnamed.PlaylistEngine;
import unnamed.PlaylistModel;
import unnamed.PlaylistUtils;
import unnamed.PodcastHelper;
import unnamed.MiniPlayerInsetListener;
import unnamed.ShareHelper;
import unnamed.SnackbarUtils;
import androidx.core.content.ContextCompat;

/**
 * Base class for fragments that display a list of episodes.
 */
public abstract class BaseEpisodeListFragment extends BaseFragment implements PlaylistDialogFragment.PlaylistListener, CreatePlaylistDialogFragment.PlaylistCreatedListener, MiniPlayerInsetListener {
    /**
     * Read by togglePlayPause: when false, the details panel is dismissed after a path that starts
     * playback.
     */
    public boolean mAutoPlay = true;

    /**
     * Only stored and returned through setLoading/isLoading; nothing in this class changes
     * behaviour on it.
     */
    public boolean mLoading;

    /**
     * Set by showPlaylistPicker; showPlaylistInfo and onPlaylistSelected act on this list, so a
     * picked playlist receives whatever list was passed to the last showPlaylistPicker call.
     */
    public List<Episode> mEpisodes; // the episodes
    // Overlay panel that is shown for a selected episode.
    public EpisodeDetailsView mEpisodeDetailsPanelController;
    /**
     * Inflated in onCreateView from the subclass layout; also the anchor view for share-error
     * snackbars.
     */
    public ViewGroup mRootView;
    public RecyclerView mRecyclerView;
    public View mOverlayView;
    /**
     * Handle of the running share request, kept so a new share, the dialog's Cancel button or
     * onPause can cancel it.
     */
    public Callbacks mPendingRequest;
    /**
     * Replaced on each showShareProgress and dismissed on share success, error or pause.
     */
    public ProgressDialog mProgressDialog;

    /**
     * Main-looper handler that runs mPeriodicRefresher, so progress callbacks reach subclasses on
     * the UI thread.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    public RecyclerView getRecyclerView() { return mRecyclerView; }

    public AudioRepository getAudioRepository() { return AudioRepository.getInstance(requireContext()); }

    /**
     * startPlayingItem enables the callback again.
     */
    public void disableBackCallback() { mBackCallback.setEnabled(false); }

    /**
     * Shows or hides the overlay view and tells a listening activity about it.
     */
    public void showOverlay(boolean show) {
        // The activity is told about the toggle even when the layout has no overlay view.
        if (getActivity() instanceof BaseSequentialEpisodeListFragment.ResultCallback2) {
            ((BaseSequentialEpisodeListFragment.ResultCallback2) getActivity()).onToggled(show);
        }
        // Null when the subclass layout has no R.id.overlay view.
        if (mOverlayView != null) {
            mOverlayView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Convenience method to show/hide the overlay view. Override for customization.
     */
    public void setOverlayHidden(boolean hidden) {
        // Does not notify the activity, and its flag is inverted relative to showOverlay.
        if (mOverlayView != null) {
            mOverlayView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onMiniPlayerInsetChanged(int topInset) {
        // The topInset argument is not used; the panel is relaid out only when it is showing and
        // the fragment is visible.
        if (isOverlayShowing() && isVisible()) {
            mEpisodeDetailsPanelController.updateLayout();
        }
    }
    public void setAutoPlay(boolean autoPlay) { mAutoPlay = autoPlay; }

    public boolean isAutoPlay() { return mAutoPlay; }

    /**
     * Creates share links through ShareHelper behind a progress dialog, then launches the returned
     * intent or shows a snackbar on failure.
     */
    public void shareEpisodes(List<Episode> episodes) {
        // Null or empty input does nothing and shows no dialog.
        if (episodes == null || episodes.isEmpty()) { return; }
        // For example, 750 episodes are cut to the first 500 and a toast reports the limit;
        // subList is a view over the caller's list.
        if (episodes.size() > 500) {
            episodes = episodes.subList(0, 500);
            showToast(getString(R.string.too_many_episodes_to_share, 500), Toast.LENGTH_SHORT);
        }
        // Only one share request runs at a time, so an earlier one is cancelled first.
        if (mPendingRequest != null) { mPendingRequest.cancel(); }
        showShareProgress();
        // The success callback receives the intent to start; both callbacks dismiss the dialog
        // before acting.
        mPendingRequest = ShareHelper.share(requireContext(), episodes,
                result -> {
                    mProgressDialog.dismiss();
                    ContextCompat.startActivity(requireContext(), result, null);
                },
                apiError -> {
                    DebugLogger.error("PodcastGuru", "Error while trying to share episodes", apiError);
                    mProgressDialog.dismiss();
                    // A ContentException cause gets the content error alone; any other failure
                    // adds a network retry hint. Both snackbars are offset by the top inset.
                    if (apiError.getCause() instanceof ShareHelper.ContentException) {
                        Snackbar snackbar = Snackbar.make(getRootView(), R.string.error_sharing_content, Snackbar.LENGTH_SHORT);
                        SnackbarUtils.show(snackbar, 0, getTopInset());
                    } else {
                        String message = getString(R.string.error_sharing_content) + "\n" +
                                getString(R.string.error_network_try_again);
                        Snackbar snackbar = Snackbar.make(getRootView(), message, Snackbar.LENGTH_SHORT);
                        SnackbarUtils.show(snackbar, 0, getTopInset());
                    }
                }
        );
    }

    /**
     * Any earlier dialog is dismissed first so only one shows. The dialog cannot be cancelled by
     * back or outside taps, only by its Cancel button, which also cancels the pending request.
     */
    public void showShareProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = new ProgressDialog(requireContext());
        mProgressDialog.setTitle(R.string.please_wait);
        mProgressDialog.setMessage(getString(R.string.creating_links));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                (dialog, which) -> {
                    if (mPendingRequest != null) {
                        mPendingRequest.cancel();
                    }
                    dialog.dismiss();
                });
        mProgressDialog.show();
    }

    /**
     * Starts the playback for the given item.
     */
    public void startEpisodePlayback(FeedItem episode, boolean pause) {
        // Falls back to the application context when the fragment is detached, so playback can
        // still start.
        Context context = getContext();
        if (context == null) {
            context = PgApplication.getInstance();
        }
        // A live episode clears the queue, stops the playlist engine and starts audio with pause
        // false whatever the argument.
        if (episode instanceof LiveEpisode) {
            // It's a live episode
            DebugLogger.debug("PodcastGuru", "starting live episode from BaseEpisodeListFragment");
            getFeedManager().loadQueue(null, null);
            PlaylistEngine.getInstance(context).stop();
            PodcastHelper.startAudioPlayback(context, episode, false, false, false);
            return;
        }
        // Any other non-Episode item is logged and ignored.
        if (!(episode instanceof Episode)) {
            DebugLogger.error("PodcastGuru", "BaseEpisodeListFragment: can't start audio for non-episode item: " + episode);
            return;
        }

        // Three cases: an episode not in the list is skipped to in the engine; with an active
        // queue it is added to the top; otherwise a new queue is saved from the filtered list
        // starting at it. Audio then starts in every case with the pause flag.
        List<Episode> episodes = getEpisodes();
        if (!containsEpisode(episodes, episode.getId())) {
            DebugLogger.debug("PodcastGuru", "Episode not found in the adapter? How bizarre!");
            PlaylistEngine.getInstance(context).skipToEpisode(episode.getId());
        } else if (isPlaybackQueueActive()) {
            enqueueEpisodeIds(Collections.singletonList(episode.getId()), true);
        } else {
            playEpisodes(PodcastHelper.filterEpisodes(episodes), (Episode) episode);
        }
        DebugLogger.debug("PodcastGuru", "starting episode from BaseEpisodeListFragment");
        PodcastHelper.startAudioPlayback(context, episode, false, false, pause);
    }

    @Override
    public void onPlaylistCreated(PlaylistModel playlist) {
        showPlaylistInfo(playlist.getInfo());
    }

    /**
     * Called from onResume with the download manager's active IDs.
     */
    public abstract void onPlayableIdsChanged(String[] playableIds);

    /**
     * Called by mEpisodeStateReceiver only with a non-empty set.
     */
    public abstract void onEpisodeStatesUpdated(Set<String> episodeIds);

    /**
     * Called by mScreenSettingsReceiver; any argument is null when its extra is absent.
     */
    public abstract void onScreenSettingsChanged(PlaybackState playbackState,
                                                 String podcastId,
                                                 String playlistId);

    /**
     * Called by mPlaybackListener with the new media id, only while isMediaConnected returns true.
     */
    public abstract void onPodcastUpdated(String podcastId);

    /**
     * Downloads an episode.
     */
    public void downloadEpisode(Episode episode) {
        // Passes a null callback, so unlike downloadEpisodes a failure shows no toast.
        getDownloadManager().startManualEpisodeDownload(Collections.singletonList(episode), null);
    }

    /**
     * The layout must contain R.id.recycler_view, because onResume calls setAlpha on it without a
     * null check.
     */
    public abstract int getLayoutResId();

    /**
     * Sets the loading state.
     */
    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public boolean isLoading() { return mLoading; }

    /**
     * The list startEpisodePlayback searches and filters to build a new queue.
     */
    public abstract List<Episode> getEpisodes();

    /**
     * Passed as the source when playEpisodes saves a queue.
     */
    public abstract String getSourceId();

    /**
     * Called by updatePlaybackProgress on the 30-second refresh while the fragment is resumed.
     */
    public abstract void onPlaybackProgress(String episodeId, long position, long duration);

    /**
     * Linear scan comparing IDs with equals; every item's ID must be non-null.
     */
    public final boolean containsEpisode(List<? extends FeedItem> episodes, String episodeId) {
        return episodes.stream().anyMatch(item -> item.getId().equals(episodeId));
    }

    /**
     * Returns the amount of the vertical space that the details panel can use.
     */
    public int getAvailableDetailsHeight() {
        // A Dimensions activity supplies the value; otherwise it is screen height minus mini
        // player and status bar, e.g. 2000 - 150 - 60 = 1790 px.
        if (getActivity() instanceof Dimensions) {
            return ((Dimensions) getActivity()).getWidth();
        } else {
            DebugLogger.error("PodcastGuru",
                    "getAvailableDetailsHeight hit a non-DetailsPanelHost activity: " + getActivity());
            Context context = getContext();
            if (context == null) {
                context = PgApplication.getInstance();
            }
            return AndroidUtils.getRealScreenHeight(context) -
                    getMiniPlayerHeight() -
                    AndroidUtils.getStatusBarHeight(context);
        }
    }

    /**
     * A null list is ignored; the error toast wording depends on whether one or several episodes
     * were requested.
     */
    public void downloadEpisodes(List<Episode> episodes) {
        if (episodes == null) { return; }

        getDownloadManager().startManualEpisodeDownload(episodes, error -> {

            if (error != null) {
                Context context = getContext();
                if (context == null) { context = PgApplication.getInstance(); }
                Toast.makeText(context, episodes.size() == 1 ? R.string.cannot_download_this_episode : R.string.some_episodes_couldnt_be_downloaded, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Where the details panel begins in the overall layout
     */
    public int getTopSpaceHeight() {
        // Without a Dimensions activity it logs and returns 0.
        if (getActivity() instanceof Dimensions) {
            return ((Dimensions) getActivity()).getToolbarBottom();
        } else {
            DebugLogger.error("PodcastGuru",
                    "getTopSpaceHeightForDetails hit a non-DetailsPanelHost activity: " + getActivity());
            return 0;
        }
    }

    /**
     * A MiniPlayerInsetProvider parent fragment takes precedence over a MiniPlayerInsetProvider activity. If neither is one, the
     * inset is 0.
     */
    public int getTopInset() {
        Fragment parentFragment = getParentFragment();

        if (parentFragment instanceof MiniPlayerInsetProvider) {
            return ((MiniPlayerInsetProvider) parentFragment).getMiniPlayerInset();
        }
        FragmentActivity activity = getActivity();

        if (activity instanceof MiniPlayerInsetProvider) {
            return ((MiniPlayerInsetProvider) activity).getMiniPlayerInset();
        }
        return 0;
    }

    /**
     * Used by the fallback in getAvailableDetailsHeight; 0 unless the activity is a
     * MiniPlayerBaseActivity.
     */
    public int getMiniPlayerHeight() {
        FragmentActivity activity = getActivity();

        if (activity instanceof MiniPlayerBaseActivity) {
            return ((MiniPlayerBaseActivity) activity).getBottomInset();
        }
        return 0;
    }

    /**
     * Created on first use against the activity's content view, then reused. Other methods
     * null-check the field because it exists only after the first item selection.
     */
    public EpisodeDetailsView getController() {
        if (mEpisodeDetailsPanelController != null) {
            return mEpisodeDetailsPanelController;
        }
        EpisodeDetailsView v = mEpisodeDetailsPanelController = new EpisodeDetailsView(this, getContentView());
        return v;
    }

    public boolean isOverlayShowing() {
        return mEpisodeDetailsPanelController != null &&
                mEpisodeDetailsPanelController.isDetailsShown();
    }

    /**
     * True while the panel animates; the back callback uses it to ignore presses mid-animation.
     */
    public boolean isPlayerCollapsed() {
        return mEpisodeDetailsPanelController != null &&
                mEpisodeDetailsPanelController.isAnimating();
    }

    public ViewGroup getContentView() {
        // requireActivity throws when the fragment is not attached.
        return requireActivity().findViewById(android.R.id.content);
    }

    public ViewGroup getRootView() {
        return mRootView;
    }

    /**
     * Adds every ID in mEpisodes to the chosen playlist, then the callback tells the feed manager
     * that playlist changed.
     */
    private void showPlaylistInfo(PlaylistInfo info) {
        PlaylistUtils.addEpisodesToPlaylist(getActivity(), PodcastHelper.episodeIds(mEpisodes), info,
                                            () -> getFeedManager().notifyPlaylistChanged(info.getId()));
    }

    @Override
    public void onPlaylistSelected(PlaylistInfo info) {
        // Choosing the "offline" playlist also starts downloading the episodes before they are
        // added.
        if (info.getId().equals("offline")) {
            downloadEpisodes(mEpisodes);
        }
        showPlaylistInfo(info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mRootView = (ViewGroup) inflater.inflate(getLayoutResId(), container, false);
        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        mOverlayView = mRootView.findViewById(R.id.overlay);
        if (mOverlayView != null) {
            // A tap is ignored while the panel animates, hides the panel if shown, and asks an
            // EpisodeDetailsHost activity to close its details.
            mOverlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mEpisodeDetailsPanelController != null) {
                        if (mEpisodeDetailsPanelController.isAnimating()) {
                            return;
                        }
                        if (mEpisodeDetailsPanelController.isDetailsShown()) {
                            dismissPlayerControls();
                        }
                    }
                    if (requireActivity() instanceof EpisodeDetailsHost) {
                        ((EpisodeDetailsHost) requireActivity()).closeDetails();
                    }
                }
            });
        }
        // Registered here and removed in onDestroyView, matching the view lifetime.
        getDownloadManager().addListener(mDownloadListener);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the listener registrations from onCreateView and onViewCreated.
        getDownloadManager().removeListener(mDownloadListener);
        OfflineEpisodeRepository.getInstance(getContext()).removeListener(mPlaylistListener);
        getAudioRepository().removeListener(mPlaybackListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Receivers, refresher, share request and dialog all stop here, mirroring onResume, so
        // broadcasts sent while paused are not seen.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mEpisodeStateReceiver);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mScreenSettingsReceiver);
        stopPeriodicRefresh();
        if (mPendingRequest != null) {
            // Cancel any pending share requests.
            mPendingRequest.cancel();
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Hides the overlay.
     */
    public void dismissPlayerControls() {
        if (mEpisodeDetailsPanelController != null) {
            mEpisodeDetailsPanelController.hideDetails();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores full opacity of the list unless the panel is covering it.
        if (!isOverlayShowing()) {
            // Not overlaying anything - show the RecyclerView
            mRecyclerView.setAlpha(1f);
        }
        // These actions match the extras the two receivers read.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mEpisodeStateReceiver, new IntentFilter("episode_state_update"));
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mScreenSettingsReceiver, new IntentFilter("screen_user_settings_update"));
        // The first progress update comes 30 seconds after resume, not immediately.
        startPeriodicRefresh();
        if (mEpisodeDetailsPanelController != null) {
            // Brings a visible panel up to date after the pause.
            mEpisodeDetailsPanelController.refreshIfDetailsShown();
        }
        // Catches up on downloads that changed while the fragment was paused.
        onPlayableIdsChanged(getDownloadManager().getActiveIds());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initial layout pass with the current inset.
        onMiniPlayerInsetChanged(getTopInset());

        OfflineEpisodeRepository.getInstance(requireContext()).addListener(mPlaylistListener);
        getAudioRepository().addListener(mPlaybackListener);
        refreshControllerState();
        // Bound to the view lifecycle owner so the callback goes away with the view; it starts
        // disabled.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), mBackCallback);
    }

    /**
     * Does nothing before the panel is created; otherwise syncs its play button with the current
     * media id and state.
     */
    public void refreshControllerState() {
        if (mEpisodeDetailsPanelController != null) {
            String selectedEpisodeId = getAudioRepository().getMediaId();
            mEpisodeDetailsPanelController.updatePlayButton(selectedEpisodeId, getAudioRepository().getState());
        }
    }

    /**
     * While the panel shows, a tap only closes it; otherwise it opens the panel, which does not
     * start playback by itself.
     */
    public void handleItemSelected(FeedItem item) {
        if (isOverlayShowing()) {
            dismissPlayerControls();
        } else {
            startPlayingItem(item);
        }
    }

    public void beforePlayPause(FeedItem item) {}

    /**
     * Toggles playback for an item, starting it fresh when it is not the current media.
     */
    public void togglePlayPause(FeedItem item) {
        DebugLogger.debug("PodcastGuru", "BaseEpisodeListFragment: handling play/pause");
        beforePlayPause(item);
        AudioRepository audioRepository = getAudioRepository();
        // Pause and play are toggled only when the controller is connected and the item is the
        // current media; otherwise playback starts fresh.
        if (audioRepository.isControllerConnected() && item.getId().equals(audioRepository.getMediaId())) {
            int state = audioRepository.getState();
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                audioRepository.pause();
                return;
            }
            if (state == PlaybackStateCompat.STATE_PAUSED) {
                audioRepository.play();
                return;
            }
            // Idle states restart the item, transition states stop playback, and any other state
            // is logged and restarted.
            if (AudioRepository.idleStates.contains(state)) {
                startEpisodePlayback(item, true);
            } else {
                if (AudioRepository.transitionStates.contains(state)) {
                    audioRepository.stop();
                    return;
                }
                DebugLogger.warn("PodcastGuru", "handlePlayPause playback state: " + state + ", starting audio");
                startEpisodePlayback(item, true);
            }
        } else {
            startEpisodePlayback(item, true);
        }
        // The pause, play and stop branches return early, so only paths through
        // startEpisodePlayback reach this dismissal and the mini-player step.
        if (!isAutoPlay() && mEpisodeDetailsPanelController != null) {
            dismissPlayerControls();
        }
        collapseMiniPlayer();
    }

    /**
     * getController must run first because it creates the controller used on the next line.
     */
    public void startPlayingItem(FeedItem item) {
        getController().bind(item);
        mEpisodeDetailsPanelController.updatePlayButton(getAudioRepository().getMediaId(), getAudioRepository().getState());
        // Enable the Back callback while the overlay is showing.
        mBackCallback.setEnabled(true);
    }

    public abstract void onPlaylistChanged(String playlistId);

    public abstract void onEpisodeUpdated(String episodeId);

    /**
     * Saves a playlist through the feed manager, then reloads it into the playlist engine at its
     * current episode.
     */
    public final void savePlaylist(PlaylistModel playlist, String successMessage) {
      // The application context is captured before the async call so the callback does not depend
      // on the fragment still being attached.
      Context applicationContext = requireContext().getApplicationContext();
      getFeedManager().updatePlaylist(playlist, null, error -> {
        if (error != null) {
          // On failure the error is only logged, and the engine is not reloaded.
          DebugLogger.error("PodcastGuru", "Can't save playlist " + playlist.getInfo().getId(), error);
        } else {
          PlaylistEngine playlistEngine = PlaylistEngine.getInstance(applicationContext);
          playlistEngine.loadPlaylistFromId(playlist.getInfo().getId(), playlist.getCurrentEpisodeId(), false,
                                            null);
          // The toast appears only if a message was given and the fragment is still resumed, since
          // requireContext would throw after detach.
          if (successMessage != null && isResumed()) {
            Toast.makeText(requireContext(), successMessage, Toast.LENGTH_SHORT).show();
          }
        }
      });
    }

    // Some playlist is changed
    public final OfflineEpisodeRepository.OfflineEpisodeListener mPlaylistListener =
            new OfflineEpisodeRepository.OfflineEpisodeListenerAdapter() {

        @Override
        public void onPlaylistChanged(List<String> episodes) {
            BaseEpisodeListFragment.this.onEpisodesRemoved(episodes);
        }
    };

    /**
     * A null list means an unspecified change; either way the panel's download state is reset when
     * its shown episode may be affected.
     */
    public void onEpisodesRemoved(List<String> episodeIds) {
        if (isOverlayShowing()) {
            String selected = mEpisodeDetailsPanelController.getItemId();
            // If nothing particular was removed or the selected episode was removed
            if (selected != null && (episodeIds == null || episodeIds.contains(selected))) {
                mEpisodeDetailsPanelController.updateDownloadState(null);
            }
        }
    }

    public final BroadcastReceiver mEpisodeStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unchecked cast of the serialized extra; a missing or empty set is ignored.
            Set<String> episodeIds = (Set<String>) intent.getSerializableExtra("episode_state_update_episode_ids");

            if (episodeIds != null && !episodeIds.isEmpty()) {
                onEpisodeStatesUpdated(episodeIds);
            }
        }
    };

    public final BroadcastReceiver mScreenSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras arrive as null and are passed on unchanged.
            PlaybackState screen = (PlaybackState) intent.getSerializableExtra("screen_user_settings_screen");
            String podcastId = intent.getStringExtra("screen_user_settings_podcast_id");
            String playlistId = intent.getStringExtra("screen_user_settings_playlist_id");

            BaseEpisodeListFragment.this.onScreenSettingsChanged(screen, podcastId, playlistId);
        }
    };

    /**
     * Playback updates refresh the panel's play button; episode changes are forwarded only when
     * the subclass reports media connected.
     */
    public final AudioRepository.PlaybackListener mPlaybackListener = new AudioRepository.PlaybackListenerAdapter() {
        @Override
        public void onPlaybackUpdated() { refreshControllerState(); }
        @Override
        public void onEpisodeChanged(String mediaId) {
            if (isMediaConnected()) {
                onPodcastUpdated(mediaId);
            }
        }
    };

    // If the controller is connected, refresh the playback info.
    public void updatePlaybackProgress() {
        AudioRepository audioRepository = getAudioRepository();

        String episodeId = audioRepository.getMediaId();
        PlaybackStateCompat state = audioRepository.getPlaybackState();

        // Needs a playback state, a connected media session and a current media id before
        // reporting.
        if (state != null && isMediaConnected() && episodeId != null) {
            int playbackState = state.getState();

            // Only playing, paused and stopped report progress; other states such as buffering are
            // skipped.
            if (playbackState == PlaybackStateCompat.STATE_PLAYING ||
                playbackState == PlaybackStateCompat.STATE_PAUSED ||
                playbackState == PlaybackStateCompat.STATE_STOPPED) {
                onPlaybackProgress(episodeId,
                        audioRepository.getPosition(),
                        audioRepository.getDuration());
            }
        }
    }

    // Refreshes the playback progress every 30 seconds.
    public final Runnable mPeriodicRefresher = new Runnable() {
        @Override
        public void run() {
            updatePlaybackProgress();
            // Reschedules itself, so one post keeps the loop running until stopPeriodicRefresh
            // removes it.
            mHandler.postDelayed(this, 30000);
        }
    };

    /**
     * Pair each call with stopPeriodicRefresh, since every call starts its own self-rescheduling
     * chain.
     */
    public final void startPeriodicRefresh() {
        mHandler.postDelayed(mPeriodicRefresher, 30 * 1000);
    }

    public final void stopPeriodicRefresh() {
        mHandler.removeCallbacks(mPeriodicRefresher);
    }

    /**
     * Disabled at first and enabled by startPlayingItem. While enabled it takes back presses,
     * ignoring them during animation and otherwise hiding the panel.
     */
    public final BackCallback mBackCallback = new BackCallback(false) {
        @Override
        public void handleOnBackPressed() {
            if (isPlayerCollapsed()) {
                // The player is already collapsed.
                return;
            }
            dismissPlayerControls();
        }
    };

    public abstract boolean isMediaConnected();

    public void collapseMiniPlayer() {
        if (getActivity() != null) {
            PodcastHelper.openNowPlayingFromActivity(getActivity());
        }
    }

    /**
     * Relays download manager events to the overridable hooks below.
     */
    public final EpisodeDownloadManager.StateListener mDownloadListener = new EpisodeDownloadManager.StateListener() {

        @Override
        public void onStateChanged(String episodeId, int playbackState) {
            BaseEpisodeListFragment.this.onPlaybackStateChanged(episodeId, playbackState);
        }

        @Override
        public void onJobFinished(String episodeId, int percent) {
            // The int percent widens to the float parameter of onDownloadProgress.
            BaseEpisodeListFragment.this.onDownloadProgress(episodeId, percent);
        }
    };

    public void onPlaybackStateChanged(String episodeId, int downloadState) {
        // Acts only when the panel shows this episode; state 1 leaves it unchanged and any other
        // value resets its download state.
        if (isOverlayShowing() && episodeId.equals(mEpisodeDetailsPanelController.getItemId())) {
            if (downloadState != 1) {
                mEpisodeDetailsPanelController.updateDownloadState(null);
            }
        }
    }

    public abstract void onDownloadProgress(String episodeId, float percent);

    /**
     * Creates a queue if it doesn't exist, or adds episodes to the existing queue.
     *
     * @param episodes     the episodes to add
     * @param addToTop whether the episodes should be added to the top or the bottom of the playlist
     */
    public void enqueueEpisodes(List<Episode> episodes, boolean addToTop) {
        // Converts the episodes to IDs and defers to enqueueEpisodeIds.
        enqueueEpisodeIds(PodcastHelper.episodeIds(episodes), addToTop);
    }

    /**
     * Rebuilds the "queue" playlist with the new IDs and saves it.
     */
    public final void updateQueuePlaylist(PlaylistModel queue, List<String> episodeIds, boolean addToTop) {
        PlaylistModel updated;
        String queueName = PlaylistUtils.getPlaylistDisplayName(queue);
        // With no queue the IDs become the queue as they are, with the first as current;
        // episodeIds must be non-empty here.
        if (queue == null) {
            // There is no suitable queue so use the episodes as-is
            updated = new PlaylistModel(
                    new PlaylistInfo("queue",
                                     queueName, episodeIds.get(0), new Date(), false),
                    episodeIds
            );
        } else {
            updated = new PlaylistModel(
                    new PlaylistInfo("queue",
                            queueName, queue.getCurrentEpisodeId(), new Date(), false),
                    queue.getEpisodeIds()
            );

            // Only episodes from the current one onward are kept; earlier ones drop out of the
            // rebuilt queue.
            List<String> current = updated.getEpisodesFromCurrent();

            // If getEpisodesFromCurrent gives [b, c] and the new IDs are [c, d], the top branch
            // removes c to get [b] and sets [c, d, b], with c current.
            if (addToTop) {

                // Remove the enqueued episodes if they are already in the queue
                current.removeIf(episodeIds::contains);

                // These are the episodes to set. First come the newly-enqueued, then the episodes
                // that existed in the queue.
                List<String> result = new ArrayList<>(episodeIds);
                result.addAll(current);
                updated.setEpisodeIds(result);

                // The episodes start with the enqueued episodes, so the current will be the first of them
                updated.setCurrentEpisodeId(episodeIds.get(0));
            } else {
                // Keep the current episode at the top, but put the new episodes second
                List<String> result = new ArrayList<>();

                // With current [b, c] and new IDs [c, d]: b is taken out, [c, d] stays, c is
                // dropped from the rest, giving [b, c, d] with b still current.
                if (!current.isEmpty()) {
                    String currentEpisodeId = current.remove(0);
                    // If any of the new episodes are equal to the current - remove them
                    episodeIds.removeIf(id -> id.equals(currentEpisodeId));
                    // And put the current episode first
                    result.add(currentEpisodeId);
                }

                // Remove the enqueued episodes if they are already in the queue
                current.removeIf(episodeIds::contains);
                // These are the episodes to set. First come the current, then the enqueued episodes, and then
                // the episodes that existed in the queue.
                result.addAll(episodeIds);
                result.addAll(current);
                updated.setEpisodeIds(result);
                updated.setCurrentEpisodeId(result.get(0));
            }
        }
        // Only adding to the bottom shows the "added" toast after saving.
        savePlaylist(updated, addToTop ? null : getString(R.string.added));
    }

    /**
     * Creates a queue if it doesn't exist, or adds episodes to the existing queue.
     *
     * @param episodeIds     the episode IDs to add
     * @param addToTop whether the episodes should be added to the top or the bottom of the playlist
     */
    public void enqueueEpisodeIds(List<String> episodeIds, boolean addToTop) {
        // Null or empty input does nothing.
        if (episodeIds == null || episodeIds.isEmpty()) { return; }

        PlaylistEngine playlistEngine = PlaylistEngine.getInstance(getContext());
        PlaylistModel playlistModel = (PlaylistModel) playlistEngine.getPlaylistLiveData().getValue();

        // The engine's loaded playlist is used if present; otherwise the stored "queue" is loaded,
        // and a load error starts a new queue from these IDs alone.
        if (playlistModel != null) {
            updateQueuePlaylist(playlistModel, episodeIds, addToTop);
        } else {
            getFeedManager().loadPlaylist("queue", createBoostCallback(),
                    existingQueue -> updateQueuePlaylist(existingQueue, episodeIds, addToTop),
                    error -> {
                        DebugLogger.error("PodcastGuru", "Can't load Queue playlist", (Throwable) error);
                        // Create a new queue playlist from the provided episodes
                        updateQueuePlaylist(null, episodeIds, addToTop);
                    });
        }
    }

    /**
     * Returns whether the queue is active.
     */
    public boolean isPlaybackQueueActive() {
        // True only when the playlist engine reports ACTIVE.
        return PlaylistEngine.getInstance(getContext()).getState() == PlaylistEngine.PlaybackState.ACTIVE;
    }

    /**
     * Sets the active episode list and shows the playlist picker.
     */
    public void showPlaylistPicker(List<Episode> episodes) {
        // Stores the list so the picker's callbacks know which episodes to add.
        mEpisodes = episodes;
        PodcastHelper.showPlaylistPicker(getContext(), this, false, false);
    }

    @Override
    public void onNewPlaylistRequested() {
        CreatePlaylistDialogFragment fragment = new CreatePlaylistDialogFragment();
        fragment.show(getChildFragmentManager(), null);
    }

    /**
     * Saves a queue built from the list, positioned at the given episode and tagged with
     * getSourceId().
     */
    public void playEpisodes(List<Episode> episodes, Episode episode) {
        PodcastHelper.saveQueueFromEpisode(getContext(), episodes, episode,
                getSourceId(), null);
    }
}
