/*
 * Base fragment for episode lists that ties a list of feed items to the playback service and the
 * download service. In onCreate it connects a MediaBrowserCompat to PodcastAudioService; once
 * connected it builds a MediaControllerCompat, then tracks the playback state and the current
 * item, reloading the episode from the repository whenever the controller's media id no longer
 * matches. onCreateView binds the download service and forwards its progress and state callbacks
 * onto the handler's thread to abstract hooks, while onResume and onPause start and stop a
 * 30-second download refresh. Playing or adding items rebuilds and saves the "queue" playlist.
 * Each resource is paired with a lifecycle step: browser in onCreate/onDestroy, download binding
 * and removal receiver in onCreateView/onDestroyView, state receiver and refresh in
 * onResume/onPause.
 */
package com.dranerex.podcastguru.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vallanor.android.http.download.DownloadJob;
import com.vallanor.android.http.download.DownloadService;
import com.vallanor.android.http.download.DownloadServiceInterface;
import com.vallanor.android.http.download.DownloadStateListener;
import com.dranerex.kitchensink.audio.PodcastAudioService;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.MiniPlayerBaseActivity;
import com.dranerex.podcastguru.dialog.CreatePlaylistDialogFragment;
import com.dranerex.podcastguru.dialog.PlaylistDialogFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;
import com.dranerex.podcastguru.repository.local.LocalEpisodeStore;

import bd.PodcastRepository;
import cc.Logger;
import cd.Playlist;
import ec.ParentFragment;
import fc.PlayerHost;
import mb.CancelableTask;
import nb.QueueCallback;
import nb.QueueErrorCallback;
import rc.PlaylistItemListener;
import rc.PlaylistSelectListener;
import wd.ActivityResultHelper;
import wd.DownloadHelper;
import wd.EpisodeUtils;
import wd.PlaylistDialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Basic episode list fragment. Handles listening for download service changes and cleaning up when
 * episodes are deleted. It also handles loading the playlist, current episode, etc.
 */
public abstract class BaseEpisodeListFragment extends BaseFragment implements PlaylistSelectListener, PlaylistItemListener, PlaylistDialogFragment.PlaylistDialogListener, CreatePlaylistDialogFragment.PlaylistDialogListener {

    /**
     * Root inflated from getLayoutResource in onCreateView; both getContentRoot and getListRoot
     * return it unless a subclass overrides them.
     */
    protected ViewGroup mRoot;
    /**
     * View with id overlay, or null when the layout has none; every use checks for null first.
     */
    private View mOverlay;
    /**
     * Created and connected in onCreate and disconnected in onDestroy, so it outlives the view.
     */
    private MediaBrowserCompat mBrowser;
    /**
     * Stays null until the browser reports onConnected, so currentMediaId and the toggle logic
     * treat null as "no player yet".
     */
    private MediaControllerCompat mMediaController;
    /**
     * Binder proxy set in onServiceConnected and cleared in onDestroyView; cancelDownload calls it
     * directly, so it expects the service to be connected.
     */
    private DownloadServiceInterface mDownloadService;
    /**
     * Result of bindService; onDestroyView unbinds only when this is true and then resets it.
     */
    private boolean mDownloadBound;
    /**
     * Latest task from loadCurrentEpisode; each call replaces the reference, so onPause can cancel
     * only the most recent load.
     */
    private CancelableTask mPendingLoad;
    /**
     * Created lazily by getPlaylistHelper, so every other reader checks it for null before use.
     */
    private PlaylistPlaybackController mPlaylistHelper;
    /**
     * Items handed to setQueueItems, later read by onPlaylistSelected and openPlaylist once the
     * user picks a playlist.
     */
    private List mQueueList;
    /**
     * Only written by setEnabled and read by isDetailsEnabled.
     */
    private boolean mEnabled;
    /**
     * Cached state, filled either by the controller callback or read directly from the controller
     * when an episode finishes loading.
     */
    private PlaybackStateCompat mPlaybackState;
    /**
     * Item matching the controller's media id; refreshPlaybackState reloads it when the ids
     * differ.
     */
    private FeedItem mCurrentItem;

    /**
     * Read through shouldAutoPlay; when false, togglePlayPause stops the list helper before
     * handling the tap.
     */
    protected boolean mAutoPlay = true;

    /**
     * When the request comes back, let the episode manager prepare the active episode and retry.
     */
    private final ActivityResultLauncher mRequestLauncher = ActivityResultHelper.registerForResult(this, new Runnable() {
        @Override
        public void run() {
            // Without a helper no list playback was started, so there is nothing to retry.
            if (mPlaylistHelper == null) {
                return;
            }
            String episodeId = mPlaylistHelper.getActiveEpisodeId();
            if (episodeId == null) {
                return;
            }
            // retry is passed as the completion callback, so it runs only after the episode
            // manager has prepared the active episode.
            getEpisodeManager().prepareEpisode(episodeId, new Runnable() {
                @Override
                public void run() {
                    mPlaylistHelper.retry();
                }
            });
        }
    });

    /**
     * Inflated in onCreateView; an element with id overlay in it gets the overlay click handling.
     */
    @LayoutRes
    protected abstract int getLayoutResource();

    /**
     * When the episode is in the fragment's current list, it either goes to the head of the queue
     * or starts with the whole list as its context; an episode missing from the list is only
     * logged. onEpisodeStarted is reported in both cases.
     */
    protected void playItem(FeedItem episode) {
        List list = getItems();

        if (containsId(list, episode.getId())) {
            // The check reads the shouldPlayViaQueue preference, so with it on the single id is
            // pushed to the front of the queue and played.
            if (isQueueEmptyOrStopped()) {
                addItemsToQueue(Collections.singletonList(episode.getId()), true);
            } else {
                if (episode instanceof Episode) {
                    // The current playlist is cleared first so playback is not tied to a
                    // previously selected playlist.
                    getPlaylistRepository().setCurrentPlaylist(null, null);
                    // Every item in the list is turned into an Episode, so playback can carry on
                    // past the tapped episode.
                    List<Episode> playlist = EpisodeUtils.toEpisodes(list);
                    startEpisodeFromList(playlist, (Episode) episode);
                } else {
                    getPlaylistRepository().setCurrentPlaylist(null, null);
                    PodcastRepository.getInstance(getContext()).startPlayback(getContext());
                }
            }
        } else {
            Logger.info("PodcastGuru", "Episode not found in the adapter? How bizarre!");
        }
        Logger.info("PodcastGuru", "starting episode from BaseEpisodeListFragment");
        EpisodeUtils.onEpisodeStarted(getContext(), episode, false);
    }

    protected void addItemsToQueue(List items, boolean playFirst) {
        // Null or empty input returns at once; buildQueue later reads items.get(0) and would fail
        // on an empty list.
        if (items == null || items.isEmpty()) {
            return;
        }

        // The repository's cached queue is used when present, which avoids a load.
        Playlist oldQueue = (Playlist) PodcastRepository.getInstance(getContext()).getQueue().getValue();
        if (oldQueue != null) {
            buildQueue(oldQueue, items, playFirst);
        } else {
            // The stored queue is loaded asynchronously; on failure the error is logged and a
            // fresh queue is built from items alone, so the request is never dropped.
            getPlaylistRepository().loadPlaylist("queue", new QueueCallback(this, playlist -> buildQueue(playlist, items, playFirst)), new QueueErrorCallback(this, error -> {
                Logger.error("PodcastGuru", "Can't load Queue playlist", error);
                buildQueue(null, items, playFirst);
            }));
        }
    }

    protected abstract void onPlayRequested(String id);

    protected abstract void onPauseRequested(String id);


    /**
     * Play the item if it's not currently playing. Pause playback if it is
     * playing. If the media controller isn't yet up, or it holds another item,
     * then play it and show the player sheet.
     *
     * @param item The item to play now or pause now..
     */
    public void togglePlayPause(FeedItem item) {
        Logger.info("PodcastGuru", "BaseEpisodeListFragment: handling play/pause");

        // Stays true unless a transport control was actually sent, in which case the player sheet
        // is left as it is.
        boolean autoShowSheet = true;
        onPlayPauseItem(item);
        // With auto play off, any running list playback is stopped before the tap is handled; the
        // helper is copied to a local before the null check.
        if (!shouldAutoPlay()) {
            final PlaylistPlaybackController helper = mPlaylistHelper;
            if (helper != null) {
                helper.stop();
            }
        }

        // A missing controller or metadata, or a different media id, means this item isn't loaded,
        // so it is started fresh and the sheet shown.
        if (mMediaController == null || mMediaController.getMetadata() == null ||
                !item.getId().equals(mMediaController.getMetadata().getDescription().getMediaId())) {
            // We haven't been set up yet, or the current episode isn't this episode
            playItem(item);
            showPlayerSheet();
            return;
        }

        // Without a playback state nothing else happens, and the sheet is not shown.
        if (mMediaController.getPlaybackState() == null) {
            return;
        }
        MediaControllerCompat.TransportControls controls = mMediaController.getTransportControls();
        // Example: tapping the loaded item while PLAYING sends pause, while PAUSED sends play, and
        // while BUFFERING or CONNECTING sends stop; STOPPED, NONE and ERROR restart it through
        // playItem and show the sheet. Any other state sends nothing and only shows the sheet.
        switch (mMediaController.getPlaybackState().getState()) {
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_NONE:
                playItem(item);
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                if (controls != null) {
                    controls.play();
                    autoShowSheet = false;
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                if (controls != null) {
                    controls.pause();
                    autoShowSheet = false;
                }
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_CONNECTING:
                if (controls != null) {
                    controls.stop();
                    autoShowSheet = false;
                }
                break;
            case PlaybackStateCompat.STATE_ERROR:
                playItem(item);
                break;
        }

        if (autoShowSheet) {
            showPlayerSheet();
        }

    }

    /**
     * By default, we display the player sheet. But you can override this if you have another mechanism
     * for showing the player
     */
    protected void showPlayerSheet() {
        EpisodeUtils.showPlayerSheet(getHostActivity());
    }

    /**
     * Overridable start point for list playback; by default the whole list and the chosen episode
     * go to EpisodeUtils.playEpisodes.
     */
    protected void startEpisodeFromList(@NonNull List<Episode> episodes, @NonNull Episode ep) {
        EpisodeUtils.playEpisodes(getContext(), episodes, ep);
    }

    @CallSuper
    protected void selectItem(FeedItem item) {
        // getPlaylistHelper creates the helper on first use, which is why subclass overrides must
        // call super.
        getPlaylistHelper().start(item);
    }

    /**
     * @return <code>true</code> if the player is currently playing something
     */
    public boolean isPlaying() {
        // Uses the cached state rather than asking the controller, so it is false until a state
        // has arrived.
        PlaybackStateCompat state = getPlaybackState();
        return state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    /**
     * @return <code>true</code> if the playlist helper exists and is active.
     */
    public boolean isPlayingThisList() {
        return mPlaylistHelper != null && mPlaylistHelper.isActive();
    }

    protected boolean isQueueEmptyOrStopped() {
        // Result comes only from the shouldPlayViaQueue preference; playItem uses true to route
        // playback through the queue.
        return getPreferences().shouldPlayViaQueue();
    }

    /**
     * Cancel the download of the given episode.
     *
     * @param item The item to cancel
     */
    public void cancelDownload(Episode item) {
        try {
            // The remote call may fail across the process boundary; the RemoteException is logged
            // and not passed on.
            mDownloadService.cancelDownload(item.getDownloadId());
        } catch (RemoteException rex) {
            Logger.error("PodcastGuru", "Error canceling download job", rex);
        }
    }

    /**
     * Handle the initial callback that the media service is connected. We register the media
     * callback and load the current episode.
     */
    private void onMediaConnected() {

        // The browser may connect after the fragment is detached, and requireContext below would
        // then throw.
        if (getContext() == null) {
            return;
        }

        // The session token is available only once the browser is connected, which is why this
        // runs from onConnected.
        MediaSessionCompat.Token token = mBrowser.getSessionToken();
        mMediaController = new MediaControllerCompat(requireContext().getApplicationContext(),
                token);
        // The callback is registered before loading so state changes that arrive during the load
        // still update mPlaybackState.
        mMediaController.registerCallback(mMediaCallback);

        loadCurrentEpisode();
    }

    /**
     * Load details for the current episode and update the display.
     */
    public void loadCurrentEpisode() {
        // A null id means the controller is absent or has no metadata; in that case mCurrentItem
        // and mPlaybackState stay as they are.
        String itemId = currentMediaId();
        if (itemId == null) {
            // No episode loaded, nothing to do here
            return;
        }
        // The returned task is kept so onPause can cancel a load that has not finished yet.
        mPendingLoad = getEpisodeRepository().loadEpisode(itemId, new CancelableTask.EpisodeLoadListener() {
            @Override
            public void onLoaded(Object result) {
                onEpisodeLoaded((Episode) result);
            }

            public void onEpisodeLoaded(Episode episode) {
                mCurrentItem = episode;
                // The state is read straight from the controller, because the callback may not
                // have fired since the item changed.
                mPlaybackState = mMediaController.getPlaybackState();
                refreshPlaybackState();

            }
        }, error -> {
            // Fall back to the matching item from this fragment's list
            for (FeedItem item : (List<FeedItem>) getItems()) {
                // When the repository load fails, the first item in getItems with the same id is
                // used; with no match nothing is updated.
                if (itemId.equals(item.getId())) {
                    mCurrentItem = item;
                    mPlaybackState = mMediaController.getPlaybackState();
                    refreshPlaybackState();
                    break;
                }
            }
        });
    }


    /**
     * Choose whether an item should be added to the top or the bottom of the current queue
     */
    private void buildQueue(Playlist oldQueue, List items, boolean playFirst) {
        Playlist queue;
        // A brand-new queue holds exactly the given ids, with the first one as the current item.
        if (oldQueue == null) {
            // building new queue
            queue = new Playlist(new PlaylistInfo("queue", "queue",
                    (String) items.get(0), new Date()), items);
        } else {
            // The old queue's current item and ids are copied into a new Playlist with a fresh
            // timestamp before any editing.
            queue = new Playlist(new PlaylistInfo("queue", "queue",
                    oldQueue.getCurrentItemId(), new Date()), oldQueue.getItemIds());
            List currentList = queue.getEditableItemIds();

            // Example: old queue [a, b, c] with items [c, d] first loses c, giving [a, b], then
            // becomes [c, d, a, b] with c as the current item.
            if (playFirst) {
                // playing: remove old entries
                currentList.removeIf(items::contains);

                // Put the new list on top of the old one
                ArrayList newList = new ArrayList(items);
                newList.addAll(currentList);
                queue.setItemIds(newList);
                queue.setCurrentItemId((String) items.get(0));
            } else {
                // adding: keep the current first item at the top
                ArrayList newList = new ArrayList();
                if (!currentList.isEmpty()) {
                    String firstId = (String) currentList.get(0);
                    items.removeIf(id -> id.equals(firstId));
                    newList.add(firstId);
                }

                // Remove any old items that exist in the new list
                currentList.removeIf(items::contains);

                // put new items, followed by the remaining old items.
                newList.addAll(items);
                newList.addAll(currentList);
                queue.setItemIds(newList);
                queue.setCurrentItemId((String) newList.get(0));
            }
        }


        // Only the "added" path shows a toast; playing immediately saves with a null message, so
        // nothing is shown.
        savePlaylist(queue, playFirst ? null : getString(R.string.added));
    }

    private void savePlaylist(Playlist playlist, String successMessage) {
        // Saving is asynchronous; success goes on to onPlaylistSaved, while failure is only logged
        // and shows no message.
        getPlaylistRepository().savePlaylist(
                playlist,
                result -> onPlaylistSaved(playlist, successMessage, result),
                error -> Logger.error("PodcastGuru", "Can't save playlist " + playlist.getInfo().getId(), error));
    }

    private void onPlaylistSaved(Playlist playlist, String successMessage, Void result) {
        // The save callback can arrive after the fragment is detached, when requireContext would
        // throw.
        if (getContext() == null) {
            return;
        }
        // The repository is told which playlist changed and which item is current, so playback can
        // follow the saved queue.
        PodcastRepository.getInstance(requireContext()).onPlaylistChanged(getContext(), playlist.getInfo().getId(), playlist.getCurrentItemId(), false);
        if (successMessage != null) {
            Toast.makeText(requireContext(), successMessage, Toast.LENGTH_SHORT).show();
        }
    }


    // This listener tracks download progress and state changes
    private final DownloadStateListener mDownloadListener = new DownloadStateListener.Adapter() {
        @Override
        public void onProgress(@NonNull DownloadJob job) {
            // Service callbacks may arrive off the fragment's thread, so work is posted to
            // mHandler; the job's progress is read when the runnable runs.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onDownloadProgress(job.getItemId(), job.getProgress());
                }
            });
        }

        @Override
        public void onStateChanged(@NonNull DownloadJob job) {

            // State and id are captured now, so the posted runnable reports the values from this
            // callback even if the job changes later.
            final int state = job.getState();
            final String id = job.getItemId();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onDownloadStateChanged(id, state);
                }
            });
        }
    };

    protected abstract void onDownloadsActive(String[] ids);

    protected abstract void onDownloadProgress(String id, float progress);

    public void onDownloadStateChanged(String id, int state) {
        // Only the episode the list helper is currently playing matters; for any other id nothing
        // happens.
        if (isPlayingThisList() && id.equals(mPlaylistHelper.getActiveEpisodeId())) {
            // Any state other than 1 resets the list helper.
            if (state != 1) {
                mPlaylistHelper.reset(null);
            }
        }
    }

    /**
     * Refresh the downloads display. Subclasses should implement this.
     */
    protected abstract void refreshDownloads();

    protected abstract void onEpisodeStatesUpdated(Set episodeDownloadJob);

    /**
     * Returns true only when context, cached state, media id and current item all match; otherwise
     * returns false, sometimes after starting a reload.
     */
    protected boolean refreshPlaybackState() {
        if (getContext() == null) {
            return false;
        }
        if (mPlaybackState == null) {
            return false;
        }

        String currentEpisode = currentMediaId();
        if (currentEpisode == null) {
            return false;
        }

        // Let's make sure we know about the current item!
        if (mCurrentItem == null || !mCurrentItem.getId().equals(currentEpisode)) {
            // We don't know it, we need to reload!
            loadCurrentEpisode();
            return false;
        }
        // The duration from the controller's metadata is copied onto the Episode, so the displayed
        // length follows the player.
        if (mCurrentItem instanceof Episode) {
            ((Episode) mCurrentItem).setDuration(mMediaController.getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        }

        return true;
    }

    /**
     * Cached value; null until the controller is connected and a state has been received or read.
     */
    public PlaybackStateCompat getPlaybackState() {
        return mPlaybackState;
    }

    public FeedItem getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * @return The ID of the current media session, or <code>null</code> if we don't have a
     * current item
     */
    private String currentMediaId() {
        if (mMediaController == null || mMediaController.getMetadata() == null) {
            return null;
        } else {
            return mMediaController.getMetadata().getDescription().getMediaId();
        }
    }

    /**
     * Get the items shown by the fragment
     */
    protected abstract List getItems();

    /**
     * Only playback state changes are handled; a change of item is caught by the id check in
     * refreshPlaybackState.
     */
    private final MediaControllerCompat.Callback mMediaCallback =
            new MediaControllerCompat.Callback() {

                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    mPlaybackState = state;
                    refreshPlaybackState();
                }

            };

    /**
     * Watch for episodes being removed from the device. If we were going to play them, shut down
     * playback.
     */
    private final BroadcastReceiver removedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra may be missing; onEpisodesRemoved treats a null list the same as a match.
            List<String> removed = (List<String>) intent.getSerializableExtra(LocalEpisodeStore.EXTRA_EPISODE_IDS);
            onEpisodesRemoved(removed);

        }
    };

    protected void onEpisodesRemoved(List<String> removed) {
        if (isPlayingThisList()) {
            String activeId = mPlaylistHelper.getActiveEpisodeId();
            if (activeId == null) {
                return;
            }
            // A null list counts as a match, so the list helper is reset whenever the removed ids
            // are unknown.
            if (removed == null || removed.contains(activeId)) {
                mPlaylistHelper.reset(null);
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so state updates reach the list only
     * while it is resumed.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Set episodeDownloadJob = (Set) intent
                    .getSerializableExtra("episode_state_update_episode_ids");
            // A missing or empty set is ignored, so the subclass hook only ever sees at least one
            // id.
            if (episodeDownloadJob == null || episodeDownloadJob.isEmpty()) {
                return;
            }
            onEpisodeStatesUpdated(episodeDownloadJob);
        }
    };

    /**
     * The no-argument constructor binds this handler to the looper of the thread that creates the
     * fragment.
     */
    private final Handler mHandler = new Handler();

    /**
     * Refresh the downloads every 30 seconds.
     */
    private final Runnable mPeriodicRefresh = new Runnable() {
        @Override
        public void run() {
            refreshDownloads();

            // Each run posts itself again, keeping the refresh going until stopPeriodicRefresh
            // removes it.
            mHandler.postDelayed(mPeriodicRefresh, 30 * 1000L);
        }
    };

    private void startPeriodicRefresh() {
        // The first refresh comes 30 seconds after resuming, not right away.
        mHandler.postDelayed(mPeriodicRefresh, 30 * 1000L);
    }

    private void stopPeriodicRefresh() {
        // Removing the pending post breaks the self-posting chain in mPeriodicRefresh.
        mHandler.removeCallbacks(mPeriodicRefresh);
    }

    /**
     * Connect to the download service so we can see about refreshing downloads
     */
    private final ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder bind) {
            // asInterface turns the raw binder into the AIDL proxy used for every later call.
            mDownloadService = DownloadServiceInterface.Stub.asInterface(bind);
            try {
                // The listener is added before asking for active downloads, so progress after the
                // snapshot is not lost; if adding fails, the snapshot is skipped.
                mDownloadService.addStateListener(mDownloadListener);
                try {
                    // The inner catch keeps a failed snapshot from being reported as a listener
                    // failure.
                    onDownloadsActive(mDownloadService.getActiveDownloads());
                } catch (RemoteException rex) {
                    Logger.error("PodcastGuru", "Error getting active downloads", rex);
                }

            } catch (RemoteException rex) {
                Logger.error("PodcastGuru", "Failure to add state changed listener", rex);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is used, so the browser does not keep the activity alive; the
        // component points at PodcastAudioService.
        mBrowser = new MediaBrowserCompat(requireContext().getApplicationContext(),
                new ComponentName(requireContext(), PodcastAudioService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        // Runs before the superclass callback, so the controller exists as soon as
                        // the connection is reported.
                        onMediaConnected();
                        super.onConnected();
                    }

                    @Override
                    public void onConnectionFailed() {
                        Logger.info("PodcastGuru", "MediaBrowser connection failure");
                        super.onConnectionFailed();
                    }

                    @Override
                    public void onConnectionSuspended() {
                        Logger.info("PodcastGuru", "MediaBrowser suspended");
                        super.onConnectionSuspended();
                    }
                }, null);
        // Connecting is asynchronous; the controller is built later in onConnected.
        mBrowser.connect();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        mRoot = (ViewGroup) layoutInflater.inflate(getLayoutResource(), viewGroup, false);
        mOverlay = mRoot.findViewById(R.id.overlay);
        if (mOverlay != null) {
            mOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while the helper is busy; otherwise active list playback is
                    // stopped before the host activity is told.
                    if (mPlaylistHelper != null) {
                        if (mPlaylistHelper.isBusy()) {
                            // Busy, let's ignore this
                            return;
                        }
                        if (mPlaylistHelper.isActive()) {
                            mPlaylistHelper.stop();
                        }
                    }
                    // Only hosts that implement PlayerHost are notified of the tap.
                    if (requireActivity() instanceof PlayerHost) {
                        ((PlayerHost) requireActivity()).onOverlayClicked();
                    }
                }
            });
        }

        // Bind to the download service so we can update downloads lists as they progress/complete
        mDownloadBound = requireContext().bindService(DownloadService.getBindIntent(requireContext()), downloadConnection, Context.BIND_AUTO_CREATE);

        // Register for local episode removal events; unregistered in onDestroyView
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(removedReceiver, new IntentFilter(LocalEpisodeStore.ACTION_EPISODES_REMOVED));

        return mRoot;
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();

        // The current episode is reloaded, since playback may have moved on while the fragment was
        // paused.
        loadCurrentEpisode();
        // The state receiver is registered here and unregistered in onPause.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(stateReceiver, new IntentFilter("episode_state_update"));
        startPeriodicRefresh();
        if (mPlaylistHelper != null) {
            // An existing list helper is refreshed; none is created here.
            mPlaylistHelper.refresh();
        }
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller exists only if the browser connected, hence the check before
        // unregistering.
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mMediaCallback);
        }
        // Paired with the connect in onCreate.
        mBrowser.disconnect();
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here balances the registration in onResume.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(stateReceiver);
        // A load still in flight is cancelled so its callback does not fire after the fragment is
        // paused.
        if (mPendingLoad != null) {
            mPendingLoad.cancel();
        }
        stopPeriodicRefresh();
    }

    @Override
    @CallSuper
    public void onDestroyView() {
        super.onDestroyView();

        // The state listener is removed while the proxy is still valid, before unbinding; a
        // RemoteException is only logged as a warning.
        if (mDownloadService != null) {
            try {
                mDownloadService.removeStateListener(mDownloadListener);
            } catch (RemoteException rex) {
                Logger.warn("PodcastGuru",
                        "Error unregistering download state listener",
                        rex);
            }
            mDownloadService = null;
        }
        // Unbinds whenever bindService succeeded, also when the connection never completed.
        if (mDownloadBound) {
            requireContext().unbindService(downloadConnection);
            mDownloadBound = false;
        }

        // Paired with the registration in onCreateView.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(removedReceiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host's display mode is applied once the view exists, so list playback can relayout.
        onDisplayModeChanged(getHostDisplayMode());
    }

    protected ViewGroup getContentRoot() {
        return mRoot;
    }

    protected ViewGroup getListRoot() {
        return mRoot;
    }

    /**
     * @return Return - the host's display mode, or 0 if the host doesn't provide one
     */
    public int getHostDisplayMode() {
        // A parent fragment takes priority over the activity; when neither is a ParentFragment the
        // mode is 0.
        if (getParentFragment() instanceof ParentFragment) {
            return ((ParentFragment) getParentFragment()).getDisplayMode();
        } else if (getHostActivity() instanceof ParentFragment) {
            return ((ParentFragment) getHostActivity()).getDisplayMode();
        } else {
            return 0;
        }
    }

    /**
     * @return The Bound service proxy for the download service.
     */
    public DownloadServiceInterface getDownloadService() {
        return mDownloadService;
    }

    public ActivityResultLauncher getRequestLauncher() {
        return mRequestLauncher;
    }

    @Override
    public boolean onBackPressedHandled() {
        // A busy player consumes back, so navigation waits; active list playback is stopped and
        // also consumes it; otherwise the host handles back.
        if (isPlayerBusy()) {
            return true;
        }

        if (isPlayingThisList()) {
            mPlaylistHelper.stop();
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return The mini-player height reported by the host activity.
     */
    protected int getMiniPlayerHeight() {
        // The cast throws ClassCastException unless the host is a MiniPlayerBaseActivity; a null
        // host throws IllegalStateException.
        MiniPlayerBaseActivity activity = (MiniPlayerBaseActivity) getHostActivity();
        if (activity == null) {
            throw new IllegalStateException("Where sir, is your activity?");
        }
        return activity.getMiniPlayerHeight();
    }


    protected int getRootScreenY() {
        int location[] = new int[2];
        // getLocationOnScreen fills x then y, so index 1 is the list root's top edge in screen
        // pixels.
        getListRoot().getLocationOnScreen(location);
        return location[1];
    }

    protected int getContentDetailsHeight() {
        return getResources().getDimensionPixelSize(R.dimen.pg_content_details_height);
    }

    protected void setQueueItems(List queue) {
        // Stored so the playlist chosen in the dialog can be applied to these items in
        // onPlaylistSelected.
        mQueueList = queue;
        EpisodeUtils.showPlaylistDialog(getContext(), this, false);
    }

    protected void addListToQueue(List episodes, boolean playFirst) {
        // Episodes are turned into ids, since the queue stores ids only.
        final List<String> ids = EpisodeUtils.getIds(episodes);
        addItemsToQueue(ids, playFirst);
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isDetailsEnabled() {
        return mEnabled;
    }

    @Override
    public void onPlaylistSelected(PlaylistInfo item) {
        // Choosing "offline" also starts downloads for the stored items, and they are then still
        // added to that playlist.
        if (item.getId().equals("offline")) {
            onDownloadsFromQueue(mQueueList);
        }
        openPlaylist(item);
    }

    private void openPlaylist(PlaylistInfo item) {
        // Ids come from the stored mQueueList; after the add, that playlist is refreshed in the
        // repository.
        PlaylistDialogHelper.addToPlaylist(getHostActivity(), EpisodeUtils.getIds(mQueueList), item, () -> getPlaylistRepository().refreshPlaylist(item.getId()));

    }


    // Downloads all the episodes in the given list
    public void onDownloadsFromQueue(List queue) {
        if (queue == null) {
            return;
        }

        // Each element is cast to Episode and queued for download through the current download
        // service proxy.
        for (Episode ep : (List<Episode>) queue) {
            DownloadHelper.startDownload(
                    requireContext(), getDownloadService(), ep
            );
        }
    }


    protected abstract int getDetailsHeight();

    @Override
    public void onPlaylistItemSelected(Playlist playlist) {
        openPlaylist(playlist.getInfo());
    }

    @Override
    public void onDisplayModeChanged(int mode) {
        // Layout is updated only while this list is playing and the fragment is visible.
        if (isPlayingThisList() && isVisible()) {
            mPlaylistHelper.updateLayout();
        }
    }

    @Override
    public void showCreatePlaylistDialog() {
        new CreatePlaylistDialogFragment().show(getChildFragmentManager(), null);
    }


    protected void setDetailsVisible(boolean visible) {
        // Hosts that implement LoadingListener are told first; the overlay then shows exactly when
        // visible is true.
        if (getHostActivity() instanceof BaseSequentialEpisodeListFragment.LoadingListener) {
            ((BaseSequentialEpisodeListFragment.LoadingListener) getHostActivity()).onLoadingChanged(visible);
        }
        if (mOverlay != null) {
            mOverlay.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setOverlayHidden(boolean hidden) {
        if (mOverlay != null) {
            // The inverse of setDetailsVisible's overlay rule: hidden true means GONE.
            mOverlay.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    protected PlaylistPlaybackController getPlaylistHelper() {
        // Created on first use and kept afterwards; this is the only place that creates it.
        if (mPlaylistHelper == null) {
            mPlaylistHelper = new PlaylistPlaybackController(this);
        }
        return mPlaylistHelper;
    }

    public void stopMediaController() {
        if (mMediaController != null) {
            // Sends stop through the player's transport controls; with no controller yet it does
            // nothing.
            mMediaController.getTransportControls().stop();
        }
    }

    /**
     * Stops the playlist helper, if there is one
     */
    public void stopPlaybackIfActive() {
        if (mPlaylistHelper != null) {
            mPlaylistHelper.stop();
        }
    }

    public boolean isPlayerBusy() {
        return mPlaylistHelper != null && mPlaylistHelper.isBusy();
    }

    protected void onItemClicked(FeedItem item) {
        // A click while this list is playing stops it instead of selecting the clicked item.
        if (isPlayingThisList()) {
            stopPlaybackIfActive();
        } else {
            selectItem(item);
        }
    }

    /**
     * Hook called first in togglePlayPause, before any playback decision; it does nothing by
     * default.
     */
    public void onPlayPauseItem(FeedItem item) {
    }


    /**
     * Overridable; the default returns the flag set by setAutoPlay, which starts as true.
     */
    protected boolean shouldAutoPlay() {
        return mAutoPlay;
    }

    public void setAutoPlay(boolean mAutoPlay) {
        this.mAutoPlay = mAutoPlay;
    }
}
