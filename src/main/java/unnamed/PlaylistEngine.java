/*
 * Keeps one process-wide active playlist and drives playback through it. The playlist id is
 * persisted, its contents are loaded on a single-thread executor, and the results are applied on
 * the handler's thread. That thread then broadcasts state, updates LiveData and widgets, and
 * starts episodes. Every change to the loaded model happens in a handler post. Background work
 * goes through the executor first, so it queues behind any earlier load. Each task captures the
 * playlist id, and often a request id, when it is scheduled and drops itself if either has
 * changed, so switching or resetting playlists cancels pending work.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.dranerex.kitchensink.audio.Player;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.receiver.PodcastGuruAppWidgetProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class PlaylistEngine
{
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public enum PlaybackState
    {
        IDLE,
        ACTIVE
    }

    public static PlaylistEngine _instance = null;

    /**
     * Built with the constructing thread's looper; model updates, completions and consumer
     * callbacks are posted here.
     */
    public final Handler handler;
    /**
     * Single thread, so tasks run in submission order; hopping through it before posting lets work
     * land behind a load already submitted.
     */
    public final ExecutorService executor;
    public final Context appContext;
    public final androidx.lifecycle.MutableLiveData playlistLiveData;

    /**
     * May belong to a different id than playlistId while a new load is in flight, so readers
     * compare the two ids before trusting it.
     */
    public PlaylistModel playlist;
    public volatile String playlistId;
    public long lastUpdateTime;
    public boolean forceAutoplay;
    /**
     * When true, the next recordLastUpdateTime call is swallowed and this flag is cleared.
     */
    public boolean skipNextUpdate;
    public PlaybackState state = PlaybackState.IDLE;
    /**
     * Token for the latest play or skip request; tasks compare their captured id against it, and
     * it is set to -1 on load and reset so older requests are ignored.
     */
    public int requestCounter;

    /**
     * The first caller's application context is kept; later calls return the same engine whatever
     * context they pass.
     */
    public static PlaylistEngine getInstance(Context context)
    {
        if (_instance == null) {
            _instance = new PlaylistEngine(context);
        }

        return _instance;
    }

    /**
     * Reports false when no playlist is active or it changes before the lookup; otherwise reports
     * whether the repository found a next episode.
     */
    public void hasPlayableEpisode(Consumer<Boolean> callback)
    {
        withActivePlaylist((nextEpisode) -> callback.accept(nextEpisode != null), () -> callback.accept(false));
    }

    /**
     * Restores the saved playlist together with its saved update time, so the restore does not
     * stamp the current time; without a saved id it only broadcasts IDLE.
     */
    public PlaylistEngine(Context context)
    {
        handler = new Handler();
        executor = Executors.newSingleThreadExecutor();
        playlistLiveData = new androidx.lifecycle.MutableLiveData<>();
        this.appContext = context.getApplicationContext();

        String savedPlaylistId = Prefs.getString(context, "playlist_id_pref", null);
        lastUpdateTime = Prefs.getLong(context, "last_playlist_update_time_pref");

        if (savedPlaylistId != null) {
            boolean savedForceAutoplay = Prefs.getBoolean(context, "playlist_force_autoplay_pref", true);
            loadPlaylist(savedPlaylistId, null, savedForceAutoplay, lastUpdateTime, null);
        } else {
            setStateAndBroadcast(state);
        }
    }

    /**
     * Wraps at 10000: after -1 the first id is 0, and 9999 is followed by 0.
     */
    public final int nextRequestId()
    {
        requestCounter = (requestCounter + 1) % 10000;
        return requestCounter;
    }

    /**
     * True if either the global autoplay setting or this playlist's forced flag is on.
     */
    public boolean isAutoplayOn()
    {
        return AppComponents.getInstance().getSettings(appContext).isAutoplayOn() || forceAutoplay;
    }

    public boolean isForceAutoplay()
    {
        return forceAutoplay;
    }

    /**
     * Delivers the next episode, possibly null, to consumer on the handler thread. onCancel runs
     * synchronously when no id is set, and on the handler thread if the playlist is missing or has
     * changed by then.
     */
    public final void withActivePlaylist(Consumer<Episode> consumer, Runnable onCancel)
    {
        if (playlistId == null) {
            onCancel.run();
            return;
        }

        // Keep a snapshot of playlistId at the time of invocation
        final String snapshotPid = playlistId;
        // The first executor hop queues this check behind any load already submitted, whose
        // onPlaylistLoaded post then comes before this post on the handler.
        executor.submit(() -> {
            handler.post(() -> {
                if (!snapshotPid.equals(playlistId) || playlist == null) {
                    onCancel.run();
                    return;
                }

                // Ids and settings are read on the handler thread, so the background lookup works
                // on a stable copy.
                List<String> episodeIds = new ArrayList<>(playlist.getEpisodeIds());
                final String currentEpisodeId = playlist.getCurrentEpisodeId();
                // The third findNextEpisode argument is the playlist's hide-completed setting.
                boolean autoPlay = AppComponents.getInstance().getSettingsStore(appContext).isHideCompletedForPlaylist(playlist.getPlaylistId());

                final EpisodeRepository repository = AppComponents.getInstance().getEpisodeRepository(appContext);
                executor.submit(() -> {
                    final Episode episode = repository.findNextEpisode(episodeIds, currentEpisodeId, autoPlay, true);
                    handler.post(() -> consumer.accept(episode));
                });
            });
        });
    }

    /**
     * Switches the active id at once and persists it with the forced-autoplay flag, then loads the
     * contents on the executor. A non-negative lastUpdateTime is recorded now and the completion
     * stamp is skipped: restoring 5000 leaves lastUpdateTime at 5000, while -1 lets the completion
     * record the current time. onComplete is posted whether the load succeeds, fails or is
     * superseded.
     */
    public void loadPlaylist(String id, String currentEpisodeId, boolean forceAutoplay, long lastUpdateTime, Runnable onComplete)
    {
        DebugLogger.debug("PodcastGuru", "Fetching playlist: " + id);

        this.playlistId = id;
        // Invalidates play requests issued for the previous playlist.
        this.requestCounter = -1;
        this.forceAutoplay = forceAutoplay;

        Prefs.putString(appContext, "playlist_id_pref", playlistId);
        Prefs.putBoolean(appContext, "playlist_force_autoplay_pref", forceAutoplay);

        if (lastUpdateTime >= 0) {
            recordLastUpdateTime(lastUpdateTime);
            // Skip saving update time: we are initializing it to the last saved
            // update time.
            this.skipNextUpdate = true;
        }

        executor.submit(() -> {
            if (!id.equals(playlistId)) {
                // Playlist has changed since the task was scheduled
                if (onComplete != null) {
                    handler.post(onComplete);
                }
                return;
            }

            try {
                // Failures clear the model and go IDLE instead of escaping the task.
                PlaylistModel snapshotModel = getPlaylistStore().loadPlaylistContents(id);
                onPlaylistLoaded(snapshotModel, currentEpisodeId);
            } catch (Exception e) {
                onLoadFailed(e);
            }

            if (onComplete != null) {
                handler.post(onComplete);
            }
        });
    }

    public void loadPlaylistFromId(String id, String episodeId, boolean forceAutoplay, Runnable onComplete)
    {
        loadPlaylist(id, episodeId, forceAutoplay, -1, onComplete);
    }

    /**
     * Makes the playlist the active one from the given episode. Each caller starts that episode
     * itself (a list's startEpisodePlayback after its playEpisodes, the search request and the
     * play command after saving the queue), so nothing is started or reported here.
     */
    public void playPlaylist(String id, String episodeId, boolean suppressResultMessage, Runnable onComplete)
    {
        // Forced autoplay is off and no saved update time is restored.
        loadPlaylistFromId(id, episodeId, false, onComplete);
    }

    /**
     * Ignored if no playlist is loaded, a newer request was issued, or the episode is not in the
     * list; otherwise the episode becomes current before it starts.
     */
    public final void playEpisodeNow(Episode episode, boolean startPaused, int requestId, boolean forceAutoplay)
    {
        handler.post(() -> {
            if (playlist == null || requestCounter != requestId) {
                return;
            }

            if (playlist.indexOfEpisode(episode.getEpisodeId()) < 0) {
                DebugLogger.error("PodcastGuru", "Can't play episode missing in the active playlist");
                return;
            }

            playlist.setCurrentEpisodeId(episode.getEpisodeId());
            playEpisodeOrEnd(episode, startPaused, forceAutoplay);
        });
    }

    /**
     * Runs on the handler thread as the consumer of withActivePlaylist. With autoplay off it only
     * goes IDLE and leaves the current episode as is. With a null episode the current id becomes
     * the end_of_playlist marker, and playEpisodeOrEnd takes its end branch.
     */
    public final void handlePlayNext(Episode episode, boolean startPaused, int requestId)
    {
        if (playlist == null || requestCounter != requestId) {
            return;
        }

        boolean autoplaying = isAutoplayOn();
        DebugLogger.debug("DEBUDEBUG", "onPlayNext: startPaused: " + startPaused + " and mForceAutoplay: " + forceAutoplay + " and isAutoplayOn: " + autoplaying);

        if (!autoplaying) {
            setStateAndBroadcast(PlaybackState.IDLE);
            return;
        }

        String nextEpisodeId = episode != null ? episode.getEpisodeId() : "end_of_playlist";
        playlist.setCurrentEpisodeId(nextEpisodeId);
        playEpisodeOrEnd(episode, startPaused, true);
    }

    /**
     * Posted so the model and LiveData change on the handler thread; observers receive null.
     */
    public final void onLoadFailed(Exception e)
    {
        handler.post(() -> {
            this.playlist = null;
            setStateAndBroadcast(PlaybackState.IDLE);
            DebugLogger.error("PodcastGuru", "Can't load playlist " + playlistId, e);
            notifyPlaylistChanged(null);
        });
    }

    /**
     * currentEpisodeId replaces the stored one only when non-null; the update-time stamp below is
     * swallowed after a restore.
     */
    public final void onPlaylistLoaded(PlaylistModel playlist, String currentEpisodeId)
    {
        handler.post(() -> {
            DebugLogger.debug("PodcastGuru", "Playlist loaded, playlistId: " + playlistId);

            this.playlist = playlist;
            if (currentEpisodeId != null) {
                playlist.setCurrentEpisodeId(currentEpisodeId);
            }

            // Change the last refresh time when we load the active playlist
            recordLastUpdateTime(System.currentTimeMillis());
            setStateAndBroadcast(PlaybackState.ACTIVE);
            notifyPlaylistChanged(this.playlist);
        });
    }

    /**
     * Captures the playlist id and a fresh request id; the executor hop orders this after pending
     * loads, and playEpisodeNow drops it if a later request superseded it.
     */
    public void playEpisode(Episode episode, boolean startPaused, boolean forceAutoplay)
    {
        if (playlistId == null) {
            return;
        }

        // Snapshot playlist identifiers for the consistency check in the task.
        final String snapshotPid = playlistId;
        final int requestId = nextRequestId();

        executor.submit(() -> {
            if (!snapshotPid.equals(playlistId)) {
                // Playlist has changed since the call - ignore.
                return;
            }
            playEpisodeNow(episode, startPaused, requestId, forceAutoplay);
        });
    }

    /**
     * The request id is taken before the async lookup, so a later play or skip call turns this one
     * into a no-op in handlePlayNext.
     */
    public void playNext(boolean startPaused)
    {
        DebugLogger.debug("PodcastGuru", "playNext called, startPaused: " + startPaused);
        final int requestId = nextRequestId();
        withActivePlaylist(
                nextEpisode -> handlePlayNext(nextEpisode, startPaused, requestId),
                () -> DebugLogger.debug("PodcastGuru", "playNext skipped: no playlist or playlist changed"));
    }

    /**
     * Reloads keeping the current episode and forced flag; passing -1 means the completion records
     * the current time.
     */
    public void refreshPlaylist()
    {
        if (TextUtils.isEmpty(playlistId)) {
            return;
        }

        loadPlaylistFromId(playlistId, getCurrentEpisodeId(), forceAutoplay, null);
    }

    /**
     * Clears the id and request counter synchronously so queued tasks see a mismatch and bail.
     * Clearing the model is routed through the executor and then the handler, so it runs after
     * queued work. A negative lastUpdateTime records the current time.
     */
    public void reset(long lastUpdateTime)
    {
        DebugLogger.debug("PodcastGuru", "PlaylistEngine reset");
        if (playlistId == null) {
            return;
        }

        this.playlistId = null;
        this.requestCounter = -1;

        executor.submit(() -> handler.post(() -> {
            this.playlist = null;
            setStateAndBroadcast(PlaybackState.IDLE);
            recordLastUpdateTime(lastUpdateTime < 0 ? System.currentTimeMillis() : lastUpdateTime);
            notifyPlaylistChanged(null);
        }));
    }

    /**
     * Does nothing when neither a model nor an id is present; otherwise resets and forgets the
     * persisted id, so the constructor will not restore it.
     */
    public void stop()
    {
        if (playlist == null && playlistId == null) {
            return;
        }

        reset(-1);
        Prefs.remove(appContext, "playlist_id_pref");
    }

    /**
     * Stores the current episode id for the active playlist; once stored, it reloads if the loaded
     * model still matches that id, which also refreshes the update time.
     */
    public final void updateUpNext()
    {
        String listId = playlistId;
        getPlaylistStore().updateCurrentEpisodeId(listId, getCurrentEpisodeId(), null, () -> {
            if (playlist != null && playlist.getPlaylistId().equals(listId)) {
                refreshPlaylist();
            }
        });
    }

    /**
     * A pending skip consumes exactly one call; otherwise the value is kept and persisted to
     * prefs.
     */
    public final void recordLastUpdateTime(long value)
    {
        if (skipNextUpdate) {
            skipNextUpdate = false;
            return;
        }

        lastUpdateTime = value;
        Prefs.putLong(appContext, "last_playlist_update_time_pref", value);
    }

    public void skipToEpisode(String episodeId)
    {
        setCurrentEpisode(episodeId, null);
    }

    /**
     * Switches only when the playlist id and request id are unchanged, the episode differs from
     * the current one and belongs to the list, and then persists it through updateUpNext.
     * onComplete always runs: directly if no playlist is active, otherwise on the handler thread.
     */
    public void setCurrentEpisode(String episodeId, Runnable onComplete)
    {
        if (playlistId == null) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }

        final String snapshotPid = playlistId;
        final int requestId = nextRequestId();

        executor.submit(() -> handler.post(() -> {
            if (snapshotPid.equals(playlistId) && requestCounter == requestId
                    && playlist != null && !Objects.equals(episodeId, playlist.getCurrentEpisodeId())) {

                if (playlist.getEpisodeIds().contains(episodeId)) {
                    playlist.setCurrentEpisodeId(episodeId);
                    updateUpNext();
                }
            }

            if (onComplete != null) {
                onComplete.run();
            }
        }));
    }

    /**
     * Local receivers of pe_state_change get the enum under the state extra.
     */
    public final void setStateAndBroadcast(PlaybackState state)
    {
        this.state = state;
        Intent intent = new Intent("pe_state_change");
        intent.putExtra("state", state);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /**
     * A null episode means the list is exhausted: go IDLE and, if audio is stopped, clear the last
     * played episode. Both paths then persist the current episode.
     */
    public final void playEpisodeOrEnd(Episode episode, boolean startPaused, boolean autoPlay)
    {
        if (episode != null) {
            DebugLogger.debug("PodcastGuru", "Playing next episode: " + episode.getTitle());
            PodcastHelper.startAudioPlayback(appContext, episode, startPaused, false, autoPlay);
        } else {
            DebugLogger.debug("PodcastGuru", "End of the playlist reached");
            setStateAndBroadcast(PlaybackState.IDLE);
            if (AudioRepository.getInstance(appContext).isStopped()) {
                PlaybackStateStore playbackManager = AppComponents.getInstance().getPlaybackHistory(appContext);
                playbackManager.setLastPlayedEpisode(null, false);
            }
        }

        updateUpNext();
    }

    /**
     * Every caller reaches this through a handler post, keeping the LiveData, media-browse and
     * widget updates on the handler thread.
     */
    public final void notifyPlaylistChanged(PlaylistModel playlist)
    {
        playlistLiveData.setValue(playlist);
        PodcastHelper.notifyAndroidAutoTabChange(appContext, "media_browse_upnext");
        PodcastGuruAppWidgetProvider.requestWidgetUpdate();
    }

    /**
     * Only state 1, logged as stopped, is handled, and that state combined with STOP returns
     * early. The playlistId parameter hides the field. When the saved sleep episode id equals it,
     * that id is cleared and the next episode starts paused; otherwise it plays. A PAUSE command
     * stops the advance.
     */
    public void onPlaybackStateChanged(String playlistId, int playerState, Player.TransportCommand command)
    {
        if (playerState == 1 && command == Player.TransportCommand.STOP) {
            return; // no-op the event
        }

        PlaybackPrefs playbackPrefs = PlaybackPrefs.getInstance(appContext);
        String playlistIdForStop = playbackPrefs.getSleepEpisodeId();
        switch (playerState) {
            case 1:
                DebugLogger.debug("PodcastGuru", "updateForState: STATE_STOPPED detected");
                boolean startPaused = true;
                if (Objects.equals(playlistIdForStop, playlistId)) {
                    playbackPrefs.setSleepEpisodeId(null);
                } else {
                    startPaused = false;
                }

                if (isActiveState(command)) {
                    playNext(startPaused);
                }
                break;
        }
    }

    /**
     * False for STOP and PAUSE, true for any other command, including null.
     */
    public final boolean isActiveState(Player.TransportCommand command)
    {
        return command != Player.TransportCommand.STOP && command != Player.TransportCommand.PAUSE;
    }

    public androidx.lifecycle.LiveData getPlaylistLiveData()
    {
        return playlistLiveData;
    }

    /**
     * Null while the loaded model belongs to another id, for example between switching ids and the
     * new load completing.
     */
    public final String getCurrentEpisodeId()
    {
        return playlist != null && playlist.getPlaylistId().equals(playlistId)
                ? playlist.getCurrentEpisodeId()
                : null;
    }

    public String getPlaylistId()
    {
        return playlistId;
    }

    /**
     * Looked up from AppComponents on each call.
     */
    public final PlaylistRepository getPlaylistStore()
    {
        return AppComponents.getInstance().getPlaylistRepository(appContext);
    }

    public PlaybackState getState()
    {
        return state;
    }
}
