/*
 * Keeps one process-wide connection to the audio service's media session through a
 * MediaBrowserCompat and MediaControllerCompat, copies its playback state and metadata into
 * fields, and passes each change on to registered PlaybackListener objects. Controller callbacks
 * feed handleMetadataChanged and handlePlaybackStateChanged. The second of these updates the
 * playlist engine and the last-played record, then saves the position; while playing, that save
 * reschedules itself on the main thread and can skip the outro. A Cast session listener tracks
 * whether casting is connected. start() must be called to connect, and losing the browser or the
 * session leads to reinitialize(), which clears the state and reconnects a second later.
 * restartLastPlayedEpisode separately reloads the last played episode and starts it paused,
 * holding its id as pending for up to a minute.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.dranerex.kitchensink.audio.Player;
import com.dranerex.kitchensink.audio.PodcastAudioService;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.application.PgApplication;
import com.dranerex.podcastguru.fragment.base.BaseAudioFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Wraps a MediaController connection and notifies listeners of MediaController state changes.
 * <p>
 * It can also restart the last played episode in the paused state.
 */
public class AudioRepository {

    /**
     * States treated as idle. PAUSED is also in activeStates, so a paused session matches both
     * sets.
     */
    public static final Set<Integer> idleStates = Set.of(PlaybackStateCompat.STATE_NONE, PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.STATE_ERROR, PlaybackStateCompat.STATE_PAUSED);

    /**
     * States in which the player is moving between steady states: loading, connecting, seeking or
     * changing item.
     */
    public static final Set<Integer> transitionStates = Set.of(PlaybackStateCompat.STATE_BUFFERING, // 6
            PlaybackStateCompat.STATE_CONNECTING, // 8
            PlaybackStateCompat.STATE_REWINDING, // 5
            PlaybackStateCompat.STATE_FAST_FORWARDING, // 4
            PlaybackStateCompat.STATE_SKIPPING_TO_NEXT, // 10
            PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS, // 9
            PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM // 11
    );

    // Includes the transition states
    public static final Set<Integer> activeStates = Stream.concat(transitionStates.stream(), Stream.of(PlaybackStateCompat.STATE_PLAYING, // 3
                    PlaybackStateCompat.STATE_PAUSED // 2
            )).collect(Collectors.toUnmodifiableSet());


    /**
     * Maps state codes to their constant names for log output; STATE_NONE has no entry, so looking
     * it up gives null.
     */
    public static SparseArray<String> stateNames = new SparseArray<>();

    static {
        stateNames.put(PlaybackStateCompat.STATE_STOPPED, "STATE_STOPPED"); //                1
        stateNames.put(PlaybackStateCompat.STATE_PAUSED, "STATE_PAUSED"); //                 2
        stateNames.put(PlaybackStateCompat.STATE_PLAYING, "STATE_PLAYING"); //                3
        stateNames.put(PlaybackStateCompat.STATE_FAST_FORWARDING, "STATE_FAST_FORWARDING"); //      4
        stateNames.put(PlaybackStateCompat.STATE_REWINDING, "STATE_REWINDING"); //           5
        stateNames.put(PlaybackStateCompat.STATE_BUFFERING, "STATE_BUFFERING"); //           6
        stateNames.put(PlaybackStateCompat.STATE_ERROR, "STATE_ERROR"); //                 7
        stateNames.put(PlaybackStateCompat.STATE_CONNECTING, "STATE_CONNECTING"); //          8
        stateNames.put(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS, "STATE_SKIPPING_TO_PREVIOUS"); // 9
        stateNames.put(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT, "STATE_SKIPPING_TO_NEXT"); //    10
        stateNames.put(PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM, "STATE_SKIPPING_TO_QUEUE_ITEM"); //11
    }

    /**
     * The shared instance, created lazily by getInstance; nothing in this class clears it.
     */
    public static AudioRepository instance;
    /**
     * Application context, so the long-lived shared instance keeps no activity alive.
     */
    public final Context context;
    /**
     * Transport command that the service attached to the latest playback state.
     * handlePlaybackStateChanged resets it to NONE on every state change before reading it from
     * the state extras.
     */
    public Player.TransportCommand lastCommand = Player.TransportCommand.NONE;

    /**
     * Replaced on each initializeMediaBrowser and set to null by releaseMediaBrowser.
     */
    public MediaBrowserCompat mediaBrowser;
    /**
     * Created only after the browser connects and null again after release, which is why every
     * command method checks it or transportControls before use.
     */
    public MediaControllerCompat mediaController;
    public MediaControllerCompat.TransportControls transportControls;
    /**
     * Media id of the current item, taken from metadata; comparing it with the previous value is
     * how an episode change is detected.
     */
    public String mediaId;
    /**
     * Episode requested but not yet reported by metadata. Any non-null metadata clears it, as does
     * a restart that gives up or a read more than a minute after pendingSetTime.
     */
    public String pendingEpisodeId;
    /**
     * Duration from metadata in ms; 0 after release or when unknown, and values of 1 or less
     * bypass the position check in getDuration.
     */
    public long durationMs;
    /**
     * Collection id from metadata; while it is empty, outro skipping is off and the save loop runs
     * every 10 s.
     */
    public String collectionId;

    /**
     * Set from the metadata long "extra_is_live" being exactly 1; reset by releaseMediaBrowser.
     */
    public boolean isLive;
    /**
     * Filled asynchronously by initializeCast; stays null if the Cast context can't be obtained.
     */
    public CastContext castContext;
    public Session castSession;
    /**
     * Value returned by isCasting; updated only by initializeCast and castSessionListener.
     */
    public boolean castConnected;

    /**
     * Latest state pushed by the controller; null before connection and after release, and every
     * getter handles that case.
     */
    public PlaybackStateCompat playbackState;
    public MediaMetadataCompat metadata;

    /**
     * Runs the periodic persistPosition loop; its queue is emptied before each reschedule, so at
     * most one run is pending.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Delays the reconnect in reinitialize.
     */
    public final Handler restartHandler = new Handler(Looper.getMainLooper());
    /**
     * Drives the 60-second health log loop started by start().
     */
    public final Handler healthHandler = new Handler(Looper.getMainLooper());
    /**
     * Used only by scheduleRestart's 100 ms delay.
     */
    public final Handler delayHandler = new Handler(Looper.getMainLooper());

    /**
     * Position remembered when the first save for a new episode was skipped; a later save at
     * exactly that position is skipped too. -1 means none.
     */
    public long lastPersistedPosition = -1;

    /**
     * Called in registration order on each change; addListener keeps entries unique.
     */
    public final List<PlaybackListener> listeners = new ArrayList<>();

    /**
     * Makes start() run its setup only once.
     */
    public boolean started = false;

    /**
     * Set when the episode changes; the next position is then not persisted.
     */
    public boolean initialPosition;
    /**
     * Wall-clock time of the last setPendingEpisode call, used to expire the pending id after 60
     * s.
     */
    public long pendingSetTime;

    /**
     * Did we already try and start the last played episode?
     */
    public boolean restartAttempted;

    /**
     * Did we already skip to the end of the episode because we reached the skip outro threshold.
     */
    public boolean skippedOutro;

    /**
     * Registered on each new controller in onConnected. It routes metadata and state into the
     * handlers below and reconnects when the service's binder dies or its session is destroyed.
     */
    public final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onAudioInfoChanged(MediaControllerCompat.PlaybackInfo audioInfo) {
            AppLog.debug("PodcastGuru", "AudioRepository : onAudioInfoChanged");
            super.onAudioInfoChanged(audioInfo);
        }

        @Override
        public void binderDied() {
            AppLog.debug("PodcastGuru", "AudioRepository : binderDied");
            super.binderDied();
            // reinitialize drops the dead controller and browser and reconnects after one second.
            reinitialize();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            AppLog.debug("PodcastGuru", "AudioRepository : onMetadataChanged");
            super.onMetadataChanged(metadata);
            handleMetadataChanged(metadata);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            AppLog.debug("PodcastGuru", "AudioRepository : onPlaybackStateChanged state=" + (state == null ? null : state.getState()));
            // Stored before handling so that syncPlaybackState, persistPosition and the listeners
            // all read the new state.
            playbackState = state;

            handlePlaybackStateChanged();
        }

        @Override
        public void onSessionDestroyed() {
            AppLog.debug("PodcastGuru", "AudioRepository : onSessionDestroyed");
            super.onSessionDestroyed();
            reinitialize();
        }
    };

    /**
     * Keeps only the application context of whatever context is passed.
     */
    public AudioRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns the shared repository, creating it on the first call; later calls ignore the context
     * argument.
     */
    public static AudioRepository getInstance(Context context) {
        if (instance == null) {
            instance = new AudioRepository(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Registered in initializeCast. An ending, failed resume or suspension clears the cast state
     * only when it concerns the tracked session, while any start or resume makes that session
     * current; each change notifies listeners.
     */
    public final SessionManagerListener castSessionListener = new SessionManagerListener() {

        @Override
        public void onSessionEnded(Session session, int i) {
            // Objects.equals keeps an unrelated session's end from clearing the tracked one, and
            // also handles a null tracked session.
            if (Objects.equals(session, castSession)) {
                castSession = null;
                castConnected = false;
                notifyCastStateChanged();
            }
        }

        @Override
        public void onSessionEnding(Session session) {
            // ignored
        }

        @Override
        public void onSessionResumeFailed(Session session, int i) {
            if (Objects.equals(session, castSession)) {
                castSession = null;
                castConnected = false;
                notifyCastStateChanged();
            }
        }

        @Override
        public void onSessionResumed(Session session, boolean b) {
            castSession = session;
            castConnected = true;
            notifyCastStateChanged();
        }

        @Override
        public void onSessionResuming(Session session, String s) {
            // ignored
        }

        @Override
        public void onSessionStartFailed(Session session, int i) {
            // ignored
        }

        @Override
        public void onSessionStarted(Session session, String s) {
            castSession = session;
            castConnected = true;
            notifyCastStateChanged();
        }

        @Override
        public void onSessionStarting(Session session) {
            // ignored
        }

        @Override
        public void onSessionSuspended(Session session, int i) {
            if (Objects.equals(session, castSession)) {
                castSession = null;
                castConnected = false;
                notifyCastStateChanged();
            }
        }
    };

    /**
     * Only creates the shared instance; connecting happens in start().
     */
    public static void initialize(Context context) {
        AppLog.debug("PodcastGuru", "Initializing AudioRepository: start");
        AudioRepository audioRepository = getInstance(context);
        AppLog.debug("PodcastGuru", "Initializing AudioRepository: end " + audioRepository);
    }

    /**
     * The contains check means a listener added twice is still notified once per event.
     */
    public void addListener(PlaybackListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Starts the episode paused, trying it as an episode, then as a live episode, then as a plain
     * feed item. When casting, it returns and clears the pending id only if it matches this
     * episode. When the session is already in an active state, it clears the pending id whatever
     * it is.
     */
    public final void restartPausedEpisode(String episodeId) {
        if (isCasting()) {
            AppLog.debug("PodcastGuru", "Not restarting paused episode, we are casting");

            if (episodeId.equals(pendingEpisodeId)) {
                pendingEpisodeId = null;
            }
            return;
        }

        // activeStates includes PAUSED, so an already paused session also stops the restart here.
        if (playbackState != null && AudioRepository.activeStates.contains(playbackState.getState())) {
            AppLog.debug("PodcastGuru", "Not restarting paused episode, we are already playing");

            pendingEpisodeId = null;
            return;
        }

        // try a regular episode first, then a live episode, then a plain feed item
        getEpisodeStore().loadEpisode(episodeId, null, (result) -> {
            // Each lookup's callback starts the next only on failure, so the lookups run one after
            // another and at most one item gets started.
            if (result.isSuccess()) {
                Episode ep = (Episode) result.getData();
                AppLog.debug("PodcastGuru", "starting episode in paused state: " + ep.getCollectionName() + ":" + ep.getTitle());
                startPausedFeedItem(ep);
                return;
            }

            // Only logged; the chain goes on to the live-episode lookup.
            AppLog.errorWithThrowable("PodcastGuru", "Couldn't load episode (" + episodeId + ")", result.getError());

            getEpisodeStore().loadLiveEpisode(episodeId, null, (liveResult) -> {
                if (liveResult.isSuccess()) {
                    LiveEpisode liveEpisode = (LiveEpisode) liveResult.getData();
                    AppLog.debug("PodcastGuru", "starting live episode in paused state: " + liveEpisode.getCollectionName() + ":" + liveEpisode.getTitle());
                    startPausedFeedItem(liveEpisode);
                    return;
                }

                AppLog.errorWithThrowable("PodcastGuru", "Couldn't load live episode (" + episodeId + ")", liveResult.getError());

                // Last fallback; if it fails too, the chain ends and only the matching pending id
                // is cleared.
                getEpisodeStore().loadFeedItem(episodeId, null, (feedResult) -> {
                    if (feedResult.isSuccess()) {
                        startPausedFeedItem((FeedItem) feedResult.getData());
                    } else if (episodeId.equals(pendingEpisodeId)) {
                        // can't find this episode, never mind
                        pendingEpisodeId = null;
                    }
                });
            });
        });
    }

    /**
     * True only for STATE_BUFFERING, not for the other transition states.
     */
    public boolean isBuffering() {
        return playbackState != null && playbackState.getState() == PlaybackStateCompat.STATE_BUFFERING;
    }

    /**
     * Offline fallback: loads the id as a feed item and restarts it paused only when the result is
     * an Episode that is downloaded; a non-Episode item is ignored.
     */
    public final void restartEpisodeFromDb(String episodeId) {
        getEpisodeStore().loadFeedItem(episodeId, null, (result) -> {
            if (result.isSuccess()) {
                Episode episode = result.getData() instanceof Episode ? (Episode) result.getData() : null;
                if (episode != null && getOfflineRepository().isDownloaded(episode)) {
                    restartPausedEpisode(episode.getId());
                }
            } else {
                AppLog.errorWithThrowable("PodcastGuru", "Error loading episode from db", result.getError());
            }
        });
    }

    /**
     * Only STATE_PLAYING counts; buffering and paused give false.
     */
    public boolean isPlaying() {
        return this.playbackState != null && this.playbackState.getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    /**
     * Like the other transport commands below, this does nothing until the controller has
     * connected.
     */
    public void skipToNext() {
        if (transportControls != null) {
            transportControls.skipToNext();
        }
    }

    /**
     * Gives false while no state is known yet, even though nothing is playing.
     */
    public boolean isStopped() {
        return this.playbackState != null && (this.playbackState.getState() == PlaybackStateCompat.STATE_STOPPED || this.playbackState.getState() == PlaybackStateCompat.STATE_NONE);
    }

    /**
     * Passes every state to PlaylistEngine, even with no media id, then updates the stored last
     * played episode. It is set while playing or paused and cleared on stop, unless the stop came
     * from a STOP command or autoplay is on while the engine is not idle.
     */
    public void syncPlaybackState() {
        if (this.playbackState == null) {
            return;
        }

        int state = this.playbackState.getState();

        PlaylistEngine playlistEngine = PlaylistEngine.getInstance(context);
        playlistEngine.onPlaybackStateChanged(mediaId, state, lastCommand);

        if (TextUtils.isEmpty(mediaId)) {
            return;
        }

        switch(state) {
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_PLAYING:
                getProgressStore().setLastPlayedEpisode(mediaId, true);
                break;
            case PlaybackStateCompat.STATE_STOPPED:
                boolean autoplay = AppComponents.getInstance().getSettings(context).isAutoplayOn();
                // Examples of a stop: with lastCommand NONE, autoplay on and the engine IDLE, the
                // record is cleared; the same with the engine not idle keeps it; a STOP command
                // always keeps it.
                if (this.lastCommand != Player.TransportCommand.STOP && (playlistEngine.getState() == PlaylistEngine.PlaybackState.IDLE || !autoplay)) {
                    getProgressStore().setLastPlayedEpisode(null, false);
                }
                break;
        }
    }

    /**
     * Requires the controller to have reported a state, not merely to exist.
     */
    public boolean isControllerConnected() {
        return this.transportControls != null && mediaController != null && mediaController.getPlaybackState() != null;
    }

    /**
     * Saves the position and finished flag of the current episode. It runs on every state change
     * and, while playing, again every getSkipDelay ms; states other than buffering, stopped,
     * paused and playing are ignored.
     */
    public final void persistPosition() {
        if (this.playbackState == null) {
            return;
        }

        int state = this.playbackState.getState();

        switch (state) {
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_PLAYING:
                break;
            default:
                return;
        }

        // Keep persisting periodically while playing
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            // Emptying the queue first keeps a single loop, even though each state change calls
            // this method again while playing.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.postDelayed(() -> persistPosition(), getSkipDelay());
            // Once playing, the first-save guard below no longer applies, so only a non-playing
            // state (for example, a newly loaded paused episode) skips the save.
            initialPosition = false;
            lastPersistedPosition = -1;
        }

        long dur = getDuration();
        long curPosition = getPosition();

        // Nothing is saved until both the duration and the position are known and positive.
        if (dur <= 0 || curPosition <= 0) {
            return;
        }

        long skipOutroMs = getSkipOutroMs();
        // Example: dur 3,600,000 with skipOutroMs 30,000 counts as finished above 3,555,000; with
        // no outro skip, only the last 15 s count.
        boolean finished = curPosition > dur - (skipOutroMs + 15000L);

        // Remembers the skipped position so a later call at exactly that spot is skipped too, such
        // as repeated state changes while still paused where the episode was loaded.
        if (initialPosition) {
            initialPosition = false;
            lastPersistedPosition = curPosition;
            AppLog.debug("PodcastGuru", "AudioRepository skip initial position persist at " + curPosition);
            return;
        }
        if (curPosition == lastPersistedPosition) {
            AppLog.debug("PodcastGuru", "AudioRepository skip initial position (value) persist at " + curPosition);
            return;
        }

        lastPersistedPosition = -1;

        AppLog.debug("PodcastGuru", "AudioRepository will persist at position: " + curPosition + " of dur=" + dur + " for track guid: " + this.mediaId + " and mark as finished? " + finished);
        // Math.min keeps the saved position within the duration passed alongside it.
        getProgressStore().updateEpisodeState(mediaId, Math.min(curPosition, dur), dur, finished);

        if (finished) {
            // Listeners are told every time a save marks the episode finished, not just the first
            // time.
            notifyEpisodeChanged();
        }

        // Example: dur 3,600,000 and skipOutroMs 30,000 put the mark at 3,570,000; position
        // 3,570,200 gives pastOutroMark 200.
        long pastOutroMark = curPosition - (dur - skipOutroMs);

        if (pastOutroMark >= 0 && !skippedOutro) {
            AppLog.debug("PodcastGuru", "pastOutroMark=" + pastOutroMark);
        }

        // only skip if we reach the mark at the time when this method is called
        if (skipOutroMs > 0 && transportControls != null && dur > 1 && pastOutroMark >= 0 && pastOutroMark < 500) {
            if (!skippedOutro) {
                AppLog.debug("PodcastGuru", "skipToEnd by skipOutro=" + skipOutroMs);
                skipToEnd();
                skippedOutro = true;
            }
        } else {
            skippedOutro = false;
        }
    }

    /**
     * Logs the connection status every 60 s after start(); emptying the queue first keeps one
     * loop.
     */
    public final void logHealthCheck() {
        AppLog.debug("PodcastGuru", "AudioRepository health check : mMediaBrowser: " + mediaBrowser + ", mMediaController: " + mediaController + ", mMediaBrowser.isConnected: " + (mediaBrowser != null && mediaBrowser.isConnected()) + ", mMediaId: " + mediaId + ", isPlaying: " + isPlaying() + ", playbackPosition: " + getPosition());
        healthHandler.removeCallbacksAndMessages(null);
        healthHandler.postDelayed(() -> logHealthCheck(), 60000);
    }

    public String getCollectionId() {
        return collectionId;
    }

    /**
     * Looked up through AppComponents on every call rather than cached.
     */
    public final EpisodeRepository getEpisodeStore() {
        return AppComponents.getInstance().getEpisodeRepository(context);
    }

    public final PlaybackStateStore getProgressStore() {
        return AppComponents.getInstance().getPlaybackHistory(context);
    }

    public PlaybackStateCompat getPlaybackState() {
        return playbackState;
    }

    /**
     * Returns 0 when no state is known, the same value as STATE_NONE.
     */
    public int getState() {
        if (playbackState == null) {
            return 0;
        }

        return playbackState.getState();
    }

    public MediaControllerCompat getMediaController() {
        return mediaController;
    }

    /**
     * Example: durationMs 1,800,000 with position 1,805,000 returns 1,805,000; a durationMs of 1
     * or less is returned unchanged without reading the position.
     */
    public long getDuration() {
        if (durationMs > 1) {
            // the position may exceed the reported duration
            long position = getPosition();
            if (position > durationMs) {
                return position;
            }
            return durationMs;
        }
        return durationMs;
    }

    public String getMediaId() {
        return mediaId;
    }

    public MediaMetadataCompat getMetadata() {
        return metadata;
    }

    /** True while the current item reports a video size, as video players put it in the metadata. */
    public boolean isVideoActive() {
        return metadata != null && metadata.getLong("extra_video_width") > 0;
    }

    /**
     * Get the delay until the position is persisted next.
     */
    public final long getSkipDelay() {
        // Without a collection or outro skip, the delay is a fixed 10 s. Otherwise it is the
        // playback time left until the outro mark, turned into real-time ms by the speed and
        // capped at 10 s, so the next persistPosition call lands near the mark.
        if (TextUtils.isEmpty(collectionId)) {
            return 10000L;
        }
        long skipOutroMs = getSkipOutroMs();
        long totalDuration = getDuration();
        long position = getPosition();
        long millisUntilEnd = totalDuration - position;
        long DELTA_COLLECTION = 10000;

        if (skipOutroMs <= 0 || totalDuration <= 0 || millisUntilEnd <= skipOutroMs) {
            return 10000L;
        }

        double playbackSpeed = getPlaybackSpeed();
        if (playbackSpeed <= 0) {
            playbackSpeed = 1;
        }

        // Example: dur 3,600,000, position 3,565,000, skipOutroMs 30,000 and speed 1.5 leave
        // 35,000 to the end, so 5,000 / 1.5 ≈ 3,333 ms; at position 3,000,000 the result is capped
        // at 10,000.
        return Math.min(Math.round((millisUntilEnd - skipOutroMs) / playbackSpeed), DELTA_COLLECTION);
    }

    public final OfflineEpisodeRepository getOfflineRepository() {
        return OfflineEpisodeRepository.getInstance(context);
    }

    public String getPendingEpisodeId() {
        // pending episode ids that have not been resolved in a minute don't count
        if (System.currentTimeMillis() - pendingSetTime > 60000) {
            // Reading also expires it: an id set 61 s ago is cleared and null is returned.
            // pendingSetTime is not reset, so a new id needs setPendingEpisode.
            pendingEpisodeId = null;
        }
        return pendingEpisodeId;
    }

    /**
     * While playing, it moves the last reported position forward by the time since that report.
     * Example: 120,000 reported 2,000 ms ago at speed 1.5 gives 123,000; other states return the
     * reported position as is.
     */
    public long getPosition() {
        if (this.playbackState == null) {
            return 0;
        }

        long adjustedPosition = this.playbackState.getPosition();

        if (this.playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            // msecLate is how many ms late we are in reporting the current position.
            // make up for it!
            long msecLate = SystemClock.elapsedRealtime() - getPlaybackState().getLastPositionUpdateTime();
            long realTimeToPlayerTime = (long) ((double) msecLate * getPlaybackState().getPlaybackSpeed());
            adjustedPosition += realTimeToPlayerTime;
        }
        return adjustedPosition;
    }

    /**
     * 0 when no state is known; getSkipDelay treats 0 or less as normal speed.
     */
    public double getPlaybackSpeed() {
        return playbackState == null ? 0 : playbackState.getPlaybackSpeed();
    }

    /**
     * Reads the per-collection outro setting in seconds and converts it to ms, so 30 becomes
     * 30,000; 0 without a collection.
     */
    public final long getSkipOutroMs() {
        if (TextUtils.isEmpty(collectionId)) {
            return 0;
        }

        SettingsStore collectionStore = AppComponents.getInstance().getSettingsStore(context);

        return collectionStore.getOutroSkipTime(collectionId) * 1000L;
    }

    /**
     * The started flag makes repeat calls no-ops; reconnects after failures go through
     * reinitialize, not through here.
     */
    public void start() {
        if (started) {
            return;
        }

        started = true;

        initializeMediaBrowser();

        initializeCast();

        logHealthCheck();
    }

    public final void initializeCast() {
        // The Cast context arrives asynchronously; until then castConnected stays false and
        // listeners hear nothing about casting.
        CastContext.getSharedInstance(context, AsyncLoader.getExecutor()).addOnSuccessListener(context -> {
            this.castContext = context;
            this.castContext.getSessionManager().addSessionManagerListener(castSessionListener);

            this.castSession = this.castContext.getSessionManager().getCurrentCastSession();
            // A session that already existed counts as connected only if it reports itself
            // connected.
            castConnected = (this.castSession != null) && castSession.isConnected();
            notifyCastStateChanged();

        }).addOnFailureListener((e) -> AppLog.errorWithThrowable("PodcastGuru", "Can't get cast context - missing or outdated Google services?", e));

    }

    /**
     * Connect to the PodcastAudioService MediaSession
     */
    public final void initializeMediaBrowser() {
        AppLog.debug("PodcastGuru", "AudioRepository : initializeMediaBrowser");

        // A new browser replaces the field on each call; reinitialize releases the old one before
        // calling this.
        mediaBrowser = new MediaBrowserCompat(context.getApplicationContext(), new ComponentName(context, PodcastAudioService.class), new MediaBrowserCompat.ConnectionCallback() {

            @Override
            public void onConnected() {
                AppLog.debug("PodcastGuru", "AudioRepository : MediaBrowser connected");
                // Get the token for the MediaSession
                try {
                    MediaSessionCompat.Token token = mediaBrowser.getSessionToken();

                    // Create a MediaControllerCompat
                    mediaController = new MediaControllerCompat(context, // Context
                            token);

                    mediaController.getTransportControls();

                    // Registering the callback here makes later state and metadata changes reach
                    // the handlers.
                    mediaController.registerCallback(controllerCallback);

                    transportControls = mediaController.getTransportControls();

                    // Stored directly, without handlePlaybackStateChanged, so at connect time no
                    // position is saved and listeners get no playback update; metadata, by
                    // contrast, goes through its handler and does reach them.
                    playbackState = mediaController.getPlaybackState();

                    handleMetadataChanged(mediaController.getMetadata());
                } catch (Exception e) {
                    // Only logged; no reconnect is started from this path.
                    AppLog.errorWithThrowable("PodcastGuru", "Error initializing the MediaController", e);
                }
            }

            @Override
            public void onConnectionFailed() {
                AppLog.debug("PodcastGuru", BaseAudioFragment.class.getSimpleName() + ": MediaBrowser connection failed");
                // A failed connection reconnects after a delay through reinitialize, while a
                // suspension below is only logged.
                reinitialize();
            }

            @Override
            public void onConnectionSuspended() {
                AppLog.debug("PodcastGuru", BaseAudioFragment.class.getSimpleName() + ": MediaBrowser connection suspended");
            }
        }, null);

        mediaBrowser.connect();
    }

    public boolean isCasting() {
        return castConnected;
    }

    public boolean isMediaBrowserConnected() {
        return mediaBrowser != null && mediaBrowser.isConnected();
    }

    public boolean isLive() {
        return this.isLive;
    }

    /**
     * Example: duration 3,600,000 saves position 3,600,000 as finished; a duration of 0 or less
     * only flags the episode finished; a duration of exactly 1 or a null media id changes nothing.
     */
    public void markCurrentFinished() {
        if (mediaId == null) {
            return;
        }
        long duration = getDuration();
        PlaybackStateStore store = getProgressStore();

        if (duration > 1) {
            getProgressStore().updateEpisodeState(mediaId, duration, duration, true);
            notifyEpisodeChanged();
        } else if (duration == 1) {
            // a duration of exactly 1 is left as is
        } else {
            store.updateEpisodesFinished(Collections.singletonList(mediaId), true);
            notifyEpisodeChanged();
        }
    }

    public final void notifyCastStateChanged() {
        for (PlaybackListener listener : listeners) {
            listener.onCastStateChanged(castConnected);
        }
    }

    /**
     * Passes the current mediaId, which is null after a release.
     */
    public final void notifyEpisodeChanged() {
        for (PlaybackListener listener : listeners) {
            listener.onEpisodeChanged(mediaId);
        }
    }

    /**
     * Null metadata keeps the previous ids and duration but is still passed to listeners as null.
     * A new media id resets the per-episode save state: the first-save skip, the remembered
     * position and the outro flag.
     */
    public final void handleMetadataChanged(MediaMetadataCompat metadata) {
        this.metadata = metadata;

        if (metadata != null) {
            this.durationMs = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
            String oldMediaId = mediaId;
            mediaId = metadata.getDescription().getMediaId();
            // Any non-null metadata clears the pending id, as the service now reports an item.
            pendingEpisodeId = null;
            collectionId = metadata.getString("metadata_collection_id");
            isLive = metadata.getLong("extra_is_live") == 1;

            if (!Objects.equals(oldMediaId, mediaId)) {
                AppLog.debug("PodcastGuru", "AudioRepository: episode changed to " + mediaId);
                this.initialPosition = true;
                this.lastPersistedPosition = -1;
                skippedOutro = false;
            }
        }

        for (PlaybackListener listener : listeners) {
            listener.onMetadataChanged(metadata);
        }
    }

    /**
     * lastCommand is reset first, so a state without extras or without the key counts as NONE.
     * syncPlaybackState runs before persistPosition, and listeners are called last, after both
     * stores are updated.
     */
    public final void handlePlaybackStateChanged() {
        lastCommand = Player.TransportCommand.NONE;

        if (this.playbackState != null) {
            Bundle extras = this.playbackState.getExtras();
            if (extras != null) {
                // The extra must hold a Player.TransportCommand, or the cast throws
                // ClassCastException.
                lastCommand = (Player.TransportCommand) extras.getSerializable("extra_last_command");
                if (lastCommand == null) {
                    lastCommand = Player.TransportCommand.NONE;
                }
            }

            syncPlaybackState();
            persistPosition();
        }

        if (isPlaying()) {
            // Any playing state turns off the setting that hides the mini player.
            AppComponents.getInstance().getSettings(context).setHideMiniPlayerUntilNextPlay(false);
        }

        for (PlaybackListener listener : listeners) {
            listener.onPlaybackUpdated();
        }
    }

    public void play() {
        if (transportControls != null) {
            transportControls.play();
        }
    }

    public void pause() {
        if (transportControls != null) {
            transportControls.pause();
        }
    }

    /**
     * Clears the session state now and reconnects after 1 s; removing pending runs first means
     * repeated failures within that second lead to one reconnect.
     */
    public final void reinitialize() {
        AppLog.debug("PodcastGuru", "Reinitializing AudioRepository");

        releaseMediaBrowser();

        restartHandler.removeCallbacksAndMessages(null);
        restartHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initializeMediaBrowser();
            }
        }, 1000);
    }

    public final void releaseMediaBrowser() {
        if (this.mediaController != null) {
            try {
                // Unregistering before dropping the controller stops the old session's callback
                // from changing fields afterwards.
                this.mediaController.unregisterCallback(controllerCallback);
            } catch (Exception e) {
                AppLog.errorWithThrowable("PodcastGuru", "Error unregistering MediaController callback", e);
            }
            this.mediaController = null;
        }
        if (this.mediaBrowser != null) {
            try {
                mediaBrowser.disconnect();
            } catch (Exception e) {
                AppLog.errorWithThrowable("PodcastGuru", "Error disconnecting MediaBrowser", e);
            }
            this.mediaBrowser = null;
        }

        // Cast fields and metadata are left as they were; ids, duration and state are reset so the
        // getters report nothing playing.
        this.mediaId = null;
        this.pendingEpisodeId = null;
        this.collectionId = null;
        this.durationMs = 0;
        this.playbackState = null;
        this.transportControls = null;
        this.isLive = false;
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns early when the app isn't started and there is no audio service, when the stored
     * launch flag is off, or when there is no stored id. Otherwise it marks the attempt and sets
     * the pending id before any lookup, so hasMedia is true while the lookups run.
     */
    public final void restartLastPlayedEpisode() {
        if (!AndroidUtils.isAppStarted() && PgApplication.getInstance().getAudioService() == null) {
            AppLog.warn("PodcastGuru", "Not restarting last played episode: app is in background & no audio service");
            return;
        }
        PlaybackStateStore store = AppComponents.getInstance().getPlaybackHistory(context);
        if (!store.getLastPlayedLaunchFlag()) {
            AppLog.debug("PodcastGuru", "Not restarting last played episode, not needed");
            return;
        }

        String lastEpisodeId = store.getLastPlayedEpisodeId();
        if (TextUtils.isEmpty(lastEpisodeId)) {
            AppLog.debug("PodcastGuru", "Not restarting last played episode, no episode id");
            return;
        }

        restartAttempted = true;
        setPendingEpisode(lastEpisodeId);

        AppLog.debug("PodcastGuru", "Restarting last played episode: " + lastEpisodeId);

        // Offline, only a downloaded episode is restarted; online, restartPausedEpisode tries all
        // three lookups.
        if (!AndroidUtils.isNetworkConnected(context)) {
            AppLog.debug("PodcastGuru", "restartLastPlayedEpisode in offline state");
            getEpisodeStore().loadEpisode(lastEpisodeId, null, (result) -> {
                if (!result.isSuccess()) {
                    AppLog.warn("PodcastGuru", "Error loading episode from db: " + result.getError());
                    // fall back to loading it as a feed item
                    restartEpisodeFromDb(lastEpisodeId);
                    return;
                }

                Episode episode = (Episode) result.getData();
                if (getOfflineRepository().isDownloaded(episode)) {
                    AppLog.debug("PodcastGuru", "AudioRepository: resuming last last played episode in the paused state: " + episode.getCollectionName() + ":" + episode.getTitle());
                    restartPausedEpisode(episode.getId());
                } else {
                    AppLog.debug("PodcastGuru", "Episode not available offline, skipping...");
                    // Cleared only if still the same id, so a newer pending id set meanwhile is
                    // kept.
                    if (lastEpisodeId.equals(pendingEpisodeId)) {
                        pendingEpisodeId = null;
                    }
                }
            });
        } else {
            AppLog.debug("PodcastGuru", "restartLastPlayedEpisode in online state");
            restartPausedEpisode(lastEpisodeId);
        }
    }

    // schedule a restart of the last played episode unless one was already attempted
    public void scheduleRestart() {
        // The flag is checked again when the delayed run fires, since a restart may have been
        // attempted in the 100 ms. restartLastPlayedEpisode sets the flag only after its early
        // checks pass, so an early return allows later scheduling.
        if (restartAttempted) {
            return;
        }

        delayHandler.postDelayed(() -> {
            if (!restartAttempted) {
                restartLastPlayedEpisode();
            }
        }, 100);
    }

    /**
     * Passes offset as the absolute position in ms that TransportControls.seekTo expects.
     */
    public void seekTo(long offset) {
        if (transportControls != null) {
            transportControls.seekTo(offset);
        }
    }

    public void sendCustomAction(String action, Bundle args) {
        if (mediaController != null) {
            // Sent as a session command with no result receiver.
            mediaController.sendCommand(action, args, null);
        }
    }

    /**
     * Records the time used by getPendingEpisodeId to expire the id.
     */
    public void setPendingEpisode(String episodeId) {
        pendingSetTime = System.currentTimeMillis();
        pendingEpisodeId = episodeId;
    }

    /**
     * Sent to the service as a custom session command; nothing is sent without a controller.
     */
    public void setSkipBackStep(int stepMs) {
        if (mediaController != null) {
            Bundle extra = new Bundle();
            extra.putInt("extra_skip_back_step", stepMs);
            mediaController.sendCommand("command_set_skip_back_step", extra, null);
        }
    }

    public void setSkipForwardStep(int stepMs) {
        if (mediaController != null) {
            Bundle extra = new Bundle();
            extra.putInt("extra_skip_forward_step", stepMs);
            mediaController.sendCommand("command_set_skip_forward_step", extra, null);
        }
    }

    public void setTrimSilence(boolean trimSilence) {
        if (mediaController != null) {
            Bundle extra = new Bundle();
            extra.putBoolean("extra_trim_silence", trimSilence);
            mediaController.sendCommand("command_set_trim_silence", extra, null);
        }
    }

    public void setVolumeBoost(boolean volumeBoost) {
        if (mediaController != null) {
            Bundle extra = new Bundle();
            extra.putBoolean("extra_volume_boost", volumeBoost);
            mediaController.sendCommand("command_set_volume_boost", extra, null);
        }
    }

    /**
     * Custom session command rather than a transport control; persistPosition uses it when the
     * outro mark is reached.
     */
    public void skipToEnd() {
        MediaControllerCompat mediaController = getMediaController();
        if (mediaController == null) {
            return;
        }

        mediaController.sendCommand("command_skip_to_end", null, null);
    }

    public void stop() {
        if (transportControls != null) {
            transportControls.stop();
        }
    }

    public void rewind() {
        if (transportControls != null) {
            transportControls.rewind();
        }
    }

    public void fastForward() {
        if (transportControls != null) {
            transportControls.fastForward();
        }
    }

    public void skipToPrevious() {
        if (transportControls != null) {
            transportControls.skipToPrevious();
        }
    }

    /**
     * True with a current item or a pending one not yet expired; reading the pending id may clear
     * it.
     */
    public boolean hasMedia() {
        return getMediaId() != null || getPendingEpisodeId() != null;
    }

    /**
     * Hands the item to PodcastHelper.startAudioPlayback; when the service then reports metadata,
     * handleMetadataChanged clears the pending id.
     */
    public final void startPausedFeedItem(FeedItem unplayed) {
        AppLog.debug("PodcastGuru", "starting paused episode from AudioRepository");
        PodcastHelper.startAudioPlayback(context, unplayed, true, false, false);
    }

    /**
     * Receivers of repository changes; onMetadataChanged may get null metadata.
     */
    public interface PlaybackListener {

        void onMetadataChanged(MediaMetadataCompat metadata);

        void onPlaybackUpdated();

        void onEpisodeChanged(String mediaId);

        void onCastStateChanged(boolean connected);
    }

    /**
     * Empty implementations, so subclasses override only the callbacks they need.
     */
    public static abstract class PlaybackListenerAdapter implements PlaybackListener {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // nothing
        }

        @Override
        public void onPlaybackUpdated() {
            // nothing
        }

        @Override
        public void onEpisodeChanged(String mediaId) {
            // nothing
        }

        @Override
        public void onCastStateChanged(boolean connected) {
            // nothing
        }
    }
}
