/*
 * Plays the service's current track on a Cast receiver, as one audio backend the service can
 * switch to. prepare() must run first: it attaches any running Cast session and registers a
 * session listener and a cast state listener, and attachSession() then hooks a Cast listener and a
 * remote media client callback onto that session. Receiver states arrive through those callbacks,
 * are compared with the last state kept in remotePlayerState, and become service playback states
 * or completion and error callbacks. Commands such as load, seek, pause and speed go out through
 * the session's remote media client, and operationCounter tokens let reset(), seekTo() and
 * release() void earlier seek results. Two main-thread handlers hold delayed work: one ends the
 * session, the other sends playback rate changes.
 */
package com.dranerex.kitchensink.audio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;

import unnamed.PlayerCompletionListener;
import unnamed.DebugLogger;
import unnamed.PlayerErrorListener;
import unnamed.AudioPlayerBackend;
import unnamed.PlayerInfoListener;
import unnamed.TimeoutListener;

/**
 * pause(), resume(), seekTo(), reset(), getDuration() and isLiveStream() read mCastSession without
 * a null check, so they expect attachSession() to have stored a session first.
 */
public class GoogleCastAudioPlayer implements AudioPlayerBackend {
    private static final String TAG = "RBAKitchenSink";

    /**
     * Application context taken from the constructor argument; used when asking a track for its
     * streaming media file.
     */
    private final Context mAppContext;

    // The audio service this player reports to
    private final Player mAudioService;

    // Currently attached Cast session
    private CastSession mCastSession;

    // Main Cast connection points
    private CastContext mCastContext;

    // True if Cast session is connected
    private boolean sessionConnected;

    // True once a session has been attached
    private boolean sessionReady;

    // True if it's warmed up and ready to start casting
    private boolean sessionActive;

    // Reason reported for the last IDLE state
    private int idleReason = MediaStatus.IDLE_REASON_NONE;

    // Notified when playback completes
    private PlayerCompletionListener playbackListener;
    /**
     * Receives IDLE states whose reason is ERROR; it may be null, which onRemotePlayerStateChanged
     * checks before calling it.
     */
    private PlayerErrorListener errorListener;

    /**
     * Used only by endCastSession() to end the session one second after the local cleanup.
     */
    private final Handler sessionHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the pending playback rate change posted by setSpeed(); clearing it drops that change
     * when a newer speed arrives or the session goes away.
     */
    private final Handler playbackHandler = new Handler(Looper.getMainLooper());

    // Last player state reported by the remote media client
    private int remotePlayerState = MediaStatus.PLAYER_STATE_IDLE;

    /**
     * Bumped by reset(), seekTo() and release(); a seek result fires onSeekCompleted() only if the
     * counter still equals the token it captured. Example: seekTo() takes token 5, reset() then
     * makes the counter 6, so that seek's result is ignored.
     */
    private long operationCounter = 0;

    /**
     * Started and resumed sessions are attached, while ended sessions and failed starts or resumes
     * go through the disconnect path; sessionConnected follows each of these events and
     * suspension.
     */
    private final SessionManagerListener<CastSession> sessionListener =
            new SessionManagerListener<CastSession>() {
                private void handleSessionConnected(CastSession castSession) {
                    DebugLogger.debug(TAG, "CastAudio: mSessionManagerListener: onApplicationConnected");
                    attachSession(castSession);
                }

                private void handleApplicationDisconnected() {
                    DebugLogger.debug(TAG, "CastAudio: mSessionManagerListener: onApplicationDisconnected");

                    // sessionReady becomes true only in attachSession(), so a session that fails
                    // before any attach does not make the service hear about a disconnect.
                    if (!sessionReady) {
                        DebugLogger.debug(TAG, "ignoring disconnect, we weren't ever actually connected to a cast device");
                        return;
                    }

                    // Drops a pending playback rate change so it is not sent after the session is
                    // gone.
                    playbackHandler.removeCallbacksAndMessages(null);

                    // Both flags are cleared before the service is notified, so isCasting() and
                    // isInitialized() already return false during onPlayerDisconnected().
                    sessionReady = false;
                    sessionActive = false;
                    unregisterListeners();

                    mAudioService.onPlayerDisconnected(GoogleCastAudioPlayer.this);
                }

                @Override
                public void onSessionEnded(CastSession session, int error) {
                    DebugLogger.debug(TAG, "CastAudio: mSessionManagerListener: onSessionEnded");
                    // The end, start-failure and resume-failure callbacks share the same path:
                    // mark the connection down, then run the disconnect cleanup.
                    sessionConnected = false;
                    handleApplicationDisconnected();
                }

                @Override
                public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
                    DebugLogger.debug(TAG, "CastAudio: mSessionManagerListener: onSessionResumed");
                    sessionConnected = true;
                    handleSessionConnected(castSession);
                }

                @Override
                public void onSessionResumeFailed(CastSession session, int error) {
                    DebugLogger.debug(TAG, "CastAudio: mSessionManagerListener: onSessionResumeFailed");
                    sessionConnected = false;
                    handleApplicationDisconnected();
                }

                @Override
                public void onSessionStarted(CastSession castSession, String sessionId) {
                    DebugLogger.debug(TAG, "CastAudio: mSessionManagerListener: onSessionStarted");
                    sessionConnected = true;
                    handleSessionConnected(castSession);
                }

                @Override
                public void onSessionStartFailed(CastSession session, int error) {
                    DebugLogger.debug(TAG, "CastAudio: mSessionManagerListener: onSessionStartFailed");
                    sessionConnected = false;
                    handleApplicationDisconnected();
                }

                @Override
                public void onSessionEnding(CastSession castSession) {
                    DebugLogger.debug(TAG, "CastAudio: mSessionManagerListener: onSessionEnding");
                    // Only the ending notice is forwarded to the service, while the session is
                    // still available; the cleanup waits for onSessionEnded().
                    mAudioService.onCastSessionChanged(castSession);
                }

                @Override
                public void onSessionResuming(CastSession castSession, String sessionId) {
                    DebugLogger.debug(TAG, "CastAudio: mSessionManagerListener: onSessionResuming");
                }

                @Override
                public void onSessionStarting(CastSession castSession) {
                    DebugLogger.debug(TAG, "CastAudio: mSessionManagerListener: onSessionStarting");
                }

                @Override
                public void onSessionSuspended(CastSession session, int reason) {
                    // A suspended session keeps its listeners and sessionReady; only the
                    // connection flag drops, which makes getCurrentPosition() return -1 until a
                    // resume, and any pending rate change is discarded.
                    sessionConnected = false;
                    playbackHandler.removeCallbacksAndMessages(null);
                    DebugLogger.debug(TAG, "CastAudio: mSessionManagerListener: onSessionSuspended");
                }
            };

    /**
     * Added to each attached session; every callback here only logs, so it has no effect on
     * playback state.
     */
    private final Cast.Listener mCastListener = new Cast.Listener() {
        @Override
        public void onApplicationDisconnected(int statusCode) {
            DebugLogger.debug(TAG, "CastAudio: CastListener: onApplicationDisconnected: " + statusCode);
        }

        @Override
        public void onApplicationMetadataChanged(ApplicationMetadata metadata) {
            DebugLogger.debug(TAG, "CastAudio: CastListener: onApplicationMetadataChanged");
        }

        @Override
        public void onApplicationStatusChanged() {
            // The status is read only while the session reports itself connected.
            if (!mCastSession.isConnected()) {
                DebugLogger.debug(TAG, "CastAudio: CastListener: onApplicationStatusChanged but we are not connected");
                return;
            }

            DebugLogger.debug(TAG, "CastAudio: CastListener: onApplicationStatusChanged: " + mCastSession.getApplicationStatus());
        }

        @Override
        public void onStandbyStateChanged(int state) {
            DebugLogger.debug(TAG, "CastAudio: CastListener: onStandbyStateChanged: " + state);
        }

        @Override
        public void onVolumeChanged() {
            DebugLogger.debug(TAG, "CastAudio: CastListener: onVolumeChanged");
        }

        @Override
        public void onActiveInputStateChanged(int state) {
            DebugLogger.debug(TAG, "CastAudio: CastListener: onActiveInputStateChanged: " + state);
        }
    };

    /**
     * When the device reports CONNECTED while the service holds a track, the service's current
     * player is moved into warming up and reset so playback can move to this backend.
     */
    private final CastStateListener castStateListener = new CastStateListener() {
        @Override
        public void onCastStateChanged(int state) {
            DebugLogger.debug(TAG, "cast state changed to: " + CastState.toString(state));
            if (state == CastState.CONNECTED && mAudioService.getCurrentTrack() != null) {
                // Make the service switch over to this player
                ensureServicePlayerReady();
            }
        }
    };

    private final RemoteMediaClient.Callback remoteCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onAdBreakStatusUpdated() {
            DebugLogger.debug(TAG, "CastAudio: RemoteMediaClient.Listener: onAdBreakStatusUpdated");
        }

        @Override
        public void onMetadataUpdated() {
            DebugLogger.debug(TAG, "CastAudio: RemoteMediaClient.Listener: onMetadataUpdated");
            // Runs only while the service has no track, as when attachSession() found no remote
            // media info; the first metadata update then builds the track from the receiver, maps
            // its state and reports the connection with true as the second argument.
            if (mAudioService.getCurrentTrack() == null) {
                // If we happen to start up with the cast device connected, we need to get some
                // state pushed down into the service
                updateTrackFromRemote(mCastSession.getRemoteMediaClient());
                onRemotePlayerStateChanged(mCastSession.getRemoteMediaClient().getPlayerState());
                mAudioService.onPlayerConnected(GoogleCastAudioPlayer.this, true);
            }
        }

        @Override
        public void onPreloadStatusUpdated() {
            DebugLogger.debug(TAG, "CastAudio: RemoteMediaClient.Listener: onPreloadStatusUpdated");
        }

        @Override
        public void onQueueStatusUpdated() {
            DebugLogger.debug(TAG, "CastAudio: RemoteMediaClient.Listener: onQueueStatusUpdated");
        }

        @Override
        public void onSendingRemoteMediaRequest() {
            DebugLogger.debug(TAG, "CastAudio: RemoteMediaClient.Listener: onSendingRemoteMediaRequest");
        }

        @Override
        public void onStatusUpdated() {
            // Status changes are ignored until a track exists, so remotePlayerState keeps its
            // previous value until then and the first state after that is compared against it.
            if (mAudioService.getCurrentTrack() != null) {
                onRemotePlayerStateChanged(mCastSession.getRemoteMediaClient().getPlayerState());
            }
        }
    };

    /**
     * @param context      the context to use, usually app context
     * @param audioService the audio service
     */
    public GoogleCastAudioPlayer(Context context, Player audioService) {
        mAudioService = audioService;
        mAppContext = context.getApplicationContext();

        // Connect to Google Play services
        try {
            // getSharedInstance can throw when Cast support is unavailable; mCastContext then
            // stays null, and prepare(), endCastSession() and release() check for that.
            mCastContext = CastContext.getSharedInstance(context);
        } catch (Exception ex) {
            DebugLogger.warn(TAG, "Can't get cast context - missing or outdated Google services?");
        }
    }

    /**
     * Describes the service's current track for the receiver and expects getCurrentTrack() to be
     * non-null. The custom string keys written here are the ones updateTrackFromRemote() reads
     * back, so a session joined later can rebuild the track from the receiver; renaming a key on
     * one side breaks that round trip.
     */
    private MediaInfo buildMediaInfo() {
        Track track = mAudioService.getCurrentTrack();
        MediaFile mf = track.getMediaFor(mAppContext, Track.TrackSource.STREAMING);
        String url = mf.getUrl();
        DebugLogger.debug(TAG, "GoogleCastAudioPlayer: building media item for: " + url);

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        movieMetadata.putString("android.media.metadata.MEDIA_ID", track.getGuid());
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, track.getCollectionName());
        movieMetadata.putString(MediaMetadata.KEY_TITLE, track.getTitle());
        String art = track.getTrackArtUri();
        if (art != null) {
            movieMetadata.addImage(new WebImage(Uri.parse(art)));
        }

        movieMetadata.putString("android.media.metadata.MEDIA_URI", url);
        // Stored as an int because updateTrackFromRemote() reads this key back with getInt(); the
        // long form goes to setStreamDuration() below.
        movieMetadata.putInt("android.media.metadata.DURATION", (int) track.getDuration());
        movieMetadata.putString("android.media.metadata.DISPLAY_ICON_URI", track.getTrackArtUri());
        movieMetadata.putString("android.media.metadata.ARTIST", track.getCollectionName());
        movieMetadata.putString("metadata_key_content_type", mf.getMimeType());

        // A null or empty mime type falls back to audio/mpeg for the receiver, while the raw value
        // is still what the metadata key above holds.
        String contentType = TextUtils.isEmpty(mf.getMimeType()) ? "audio/mpeg" : mf.getMimeType();

        return new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(contentType)
                .setMetadata(movieMetadata)
                .setStreamDuration(track.getDuration())
                .build();
    }

    /**
     * Called when a load fails: stops the remote player and detaches callbacks at once, then ends
     * the session one second later on the main thread with endCurrentSession(true).
     */
    private void endCastSession() {
        // stop the player
        reset();

        // get rid of listeners, we don't need them anymore
        playbackHandler.removeCallbacksAndMessages(null);
        unregisterListeners();

        // Without a context there is no session manager to end, but the local cleanup above has
        // already run.
        if (mCastContext == null) {
            return;
        }

        // end the session after a short delay
        sessionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCastContext.getSessionManager().endCurrentSession(true);
            }
        }, 1000);
    }

    /**
     * Acts only when the new state differs from the last one seen, so repeated status updates do
     * nothing. Example: PLAYING, PLAYING, PAUSED gives one PLAYING report with one speed re-apply,
     * then one PAUSED report.
     */
    private void onRemotePlayerStateChanged(int newState) {
        if (newState != remotePlayerState) {
            remotePlayerState = newState;

            if (remotePlayerState == MediaStatus.PLAYER_STATE_BUFFERING) {
                DebugLogger.debug(TAG, "CastAudio: RemoteMediaClient.Listener: RemotePlayerState is BUFFERING");
                mAudioService.setPlayerAndState(this, Player.PlaybackState.BUFFERING);
            } else if (remotePlayerState == MediaStatus.PLAYER_STATE_IDLE) {

                // If we connected to a remote cast session that wasn't playing, just ignore this callback, since
                // it hasn't started yet and thus isn't actually done
                idleReason = MediaStatus.IDLE_REASON_NONE;
                // The idle reason is read fresh from the media status; with no status it stays
                // NONE, which counts as a completion below.
                MediaStatus mediaStatus = mCastSession.getRemoteMediaClient().getMediaStatus();
                if (mediaStatus != null) {
                    idleReason = mediaStatus.getIdleReason();
                }

                DebugLogger.debug(TAG,
                        "CastAudio: RemoteMediaClient.Listener: RemotePlayerState is IDLE, reason: " + idleReason);

                DebugLogger.debug(TAG, "CastAudio: mAudioService play state: " + mAudioService.getPlaybackState());
                // Completion or error is reported only when the service thought it was playing or
                // buffering; an IDLE seen otherwise is just recorded in idleReason. Every reason
                // other than ERROR, including NONE, INTERRUPTED and CANCELED, goes to the
                // completion listener.
                if (mAudioService.isPlaying() || mAudioService.getPlaybackState() == Player.PlaybackState.BUFFERING) {
                    if (idleReason != MediaStatus.IDLE_REASON_ERROR) {
                        // playbackListener is the one passed to setCompletionListener().
                        playbackListener.onPlaybackCompleted(this);
                    } else {
                        if (errorListener != null) {
                            errorListener.onPlayerError(this, 9006, 0);
                        }
                    }
                }
            } else if (remotePlayerState == MediaStatus.PLAYER_STATE_PAUSED) {
                DebugLogger.debug(TAG, "CastAudio: RemoteMediaClient.Listener: RemotePlayerState is PAUSED");
                mAudioService.setPlayerAndState(this, Player.PlaybackState.PAUSED);
            } else if (remotePlayerState == MediaStatus.PLAYER_STATE_UNKNOWN) {
                DebugLogger.debug(TAG, "CastAudio: RemoteMediaClient.Listener: RemotePlayerState is UNKNOWN");
                mAudioService.setPlayerAndState(this, Player.PlaybackState.UNKNOWN);
            } else if (remotePlayerState == MediaStatus.PLAYER_STATE_PLAYING) {
                // Re-apply the service's playback speed
                setSpeed(mAudioService.getSpeedFactor());
                // setSpeed() sends the rate after a half-second delay, so the receiver gets it
                // after this PLAYING report reaches the service.
                DebugLogger.debug(TAG, "CastAudio: RemoteMediaClient.Listener: RemotePlayerState is PLAYING");
                mAudioService.setPlayerAndState(this, Player.PlaybackState.PLAYING);
            }
        }
    }

    /**
     * Binds this backend to a session and is the only place sessionReady becomes true. Without a
     * remote media client the session is stored but no listeners are added, the flags stay as they
     * were, and the service hears nothing.
     */
    private void attachSession(CastSession castSession) {
        mCastSession = castSession;
        sessionConnected = mCastSession.isConnected();

        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            DebugLogger.error(TAG, "Couldn't find a remote media client to work with!");
            return;
        }

        // unregisterListeners() removes these only from the session currently held in
        // mCastSession.
        mCastSession.addCastListener(mCastListener);
        remoteMediaClient.registerCallback(remoteCallback);

        sessionActive = true;
        sessionReady = true;
        mAudioService.requestMoveToBackground(false);

        // If we arrive here with no meta-data available yet, we have to wait for the remote side to
        // initialize before it will make sense to proceed
        if (mAudioService.getCurrentTrack() == null) {
            // With no track locally and none on the receiver, the service is set IDLE and the
            // connection report waits for onMetadataUpdated() in remoteCallback.
            if (remoteMediaClient.getMediaInfo() == null) {
                DebugLogger.debug(TAG, "Can't find meta-data, delaying initialization until it's avaiable");
                mAudioService.setPlayerAndState(this, Player.PlaybackState.IDLE);
                return;
            }

            // Otherwise, update all the metadata/state in the service so that we can possible initialize
            // and call the callbacks without a 'real' cast meta-data callback
            updateTrackFromRemote(remoteMediaClient);
            onRemotePlayerStateChanged(remoteMediaClient.getPlayerState());
        }

        // The second argument comes from isRemotePlaying(), so a paused or buffering receiver
        // counts as active media.
        mAudioService.onPlayerConnected(this, isRemotePlaying());
    }

    /**
     * True for the INTERRUPTED or CANCELED reasons; idleReason is reset to NONE at each new IDLE
     * state, so this reflects only the latest one.
     */
    public boolean isFinishedOrInterrupted() {
        return idleReason == MediaStatus.IDLE_REASON_INTERRUPTED || idleReason == MediaStatus.IDLE_REASON_CANCELED;
    }

    /**
     * True only when the latest IDLE state had the FINISHED reason.
     */
    public boolean isCancelled() {
        return idleReason == MediaStatus.IDLE_REASON_FINISHED;
    }

    /**
     * Paused and buffering count alongside playing, so a paused receiver is still reported as
     * having media in progress.
     */
    private boolean isRemotePlaying() {
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return false;
        }

        return remoteMediaClient.isPlaying() || remoteMediaClient.isBuffering() || remoteMediaClient.isPaused();
    }

    /**
     * Does nothing before any session was attached; the Cast listener is removed even when the
     * remote media client is gone.
     */
    private void unregisterListeners() {
        if (mCastSession != null) {
            mCastSession.removeCastListener(mCastListener);
            if (mCastSession.getRemoteMediaClient() != null) {
                mCastSession.getRemoteMediaClient().unregisterCallback(remoteCallback);
            }
        }
    }

    /**
     * Updated the current track with whatever is going on at the remote device, so that when we
     * replicate all the metadata its accurate
     *
     * @param remoteMediaClient the remote media client to pull metadata from
     */
    private void updateTrackFromRemote(RemoteMediaClient remoteMediaClient) {
        DebugLogger.debug(TAG, "Updating audio track from remote metadata");

        if (remoteMediaClient.getMediaInfo() == null) {
            return;
        }

        BasicAudioTrack newTrack = new BasicAudioTrack();
        MediaMetadata metaData = remoteMediaClient.getMediaInfo().getMetadata();
        newTrack.setGuid(metaData.getString("android.media.metadata.MEDIA_ID"));
        newTrack.setMediaFile(new MediaFile(
                metaData.getString("android.media.metadata.MEDIA_URI"),
                metaData.getString("metadata_key_content_type"),
                0));
        newTrack.setTrackTitle(metaData.getString(MediaMetadata.KEY_TITLE));
        newTrack.setDuration(metaData.getInt("android.media.metadata.DURATION"));
        newTrack.setCollectionName(metaData.getString("android.media.metadata.ARTIST"));
        newTrack.setTrackArtUri(metaData.getString("android.media.metadata.DISPLAY_ICON_URI"));
        // The receiver's estimated position at this moment, so the rebuilt track resumes where the
        // receiver is.
        newTrack.setPosition(remoteMediaClient.getApproximateStreamPosition());

        // A rebuilt track without a stream URL is dropped and the service's current track is left
        // as it was.
        if (TextUtils.isEmpty(newTrack.getMediaFor(mAppContext, Track.TrackSource.STREAMING).getUrl())) {
            DebugLogger.error(TAG, "Remote media meta data is invalid");
            return;
        }

        mAudioService.setCurrentTrack(newTrack);
    }

    /**
     * Acts only when the service's current backend is another player; WARMING_UP is set before
     * that player is reset.
     */
    private void ensureServicePlayerReady() {
        // If we are all the sudden in Cast mode, the audio player queue needs to be initialized
        if (mAudioService.getAudioPlayer() != this) {
            mAudioService.setPlayState(Player.PlaybackState.WARMING_UP);
            mAudioService.getAudioPlayer().reset();
        }
    }

    /**
     * Does nothing for this backend.
     */
    @Override
    public void setVolumeBoost(boolean enabled) {

    }

    @Override
    public String getLastCommand() {
        return null;
    }

    @Override
    public void setCompletionListener(PlayerCompletionListener listener) {
        playbackListener = listener;
    }

    @Override
    public void setErrorListener(PlayerErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setInfoListener(PlayerInfoListener listener) {

    }

    @Override
    public void fadeOut(long durationMs) {

    }

    /**
     * Without a Cast context the backend is left inactive. An already running session is attached
     * before the session listener is added, so a session that started earlier is still picked up.
     */
    @Override
    public void prepare() {
        DebugLogger.debug(TAG, "CastAudio: Starting up on: " + mAudioService);

        // Stupid precondition check
        if (mCastContext == null) {
            sessionActive = false;
            return;
        }

        // Already exists? Just attach
        if (mCastContext.getSessionManager().getCurrentCastSession() != null) {
            attachSession(mCastContext.getSessionManager().getCurrentCastSession());
        }

        // Get notified on session changes to link them up
        mCastContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);

        // Recomputed from the current session's connection, overwriting the true that
        // attachSession() may have set just above. Example: a session that exists but is not yet
        // connected leaves isCasting() false.
        sessionActive = mCastContext.getSessionManager().getCurrentCastSession() != null && mCastContext
                .getSessionManager().getCurrentCastSession().isConnected();

        // Watch for cast state changes
        mCastContext.addCastStateListener(castStateListener);
    }

    @Override
    public void pause() {
        // Only a playing receiver is paused; a buffering one is left alone.
        if (mCastSession.getRemoteMediaClient().isPlaying()) {
            mCastSession.getRemoteMediaClient().pause();
        }
    }

    @Override
    public void resume() {
        // Only a paused receiver is resumed.
        if (mCastSession.getRemoteMediaClient().isPaused()) {
            mCastSession.getRemoteMediaClient().play();
        }
    }

    @Override
    public void reset() {
        // Bumped first so a seek still in flight no longer reports completion. The remote stop is
        // skipped while the service is WARMING_UP, the state ensureServicePlayerReady() sets while
        // switching players.
        operationCounter++;
        if (mAudioService.getPlaybackState() != Player.PlaybackState.WARMING_UP && mCastSession.getRemoteMediaClient() != null) {
            DebugLogger.debug(TAG, "Calling reset/stop on remote media client.");
            mCastSession.getRemoteMediaClient().stop();
        }
    }

    @Override
    public void seekTo(final long position) {
        final long token = ++operationCounter;
        // getCurrentPosition() returns -1 when there is no usable position, so any real target
        // position counts as different here and triggers onSeekStarted().
        if (position != getCurrentPosition()) {
            mAudioService.onSeekStarted();
        }

        // The result counts only if this is still the service's backend and no later reset, seek
        // or release bumped the counter.
        mCastSession.getRemoteMediaClient().seek(position).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
            @Override
            public void onResult(RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                if (mAudioService.getAudioPlayer() == GoogleCastAudioPlayer.this && token == operationCounter) {
                    mAudioService.onSeekCompleted();
                }
            }
        });
    }

    /**
     * Detaches everything this backend registered but keeps mCastSession and the flags, and leaves
     * the Cast session itself running.
     */
    @Override
    public void release() {
        // increment counter to make sure call-backs don't fire after release,
        ++operationCounter;

        // Release our context/watchers so they no longer update us
        DebugLogger.debug(TAG, "CastAudio: releasing listeners, etc");

        playbackHandler.removeCallbacksAndMessages(null);

        unregisterListeners();
        if (mCastContext != null) {
            mCastContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
            mCastContext.removeCastStateListener(castStateListener);
        }
    }

    @Override
    public boolean isInitialized() {
        // sessionReady is checked first, so mCastSession is not read before a session was
        // attached.
        return sessionReady && mCastSession.getRemoteMediaClient() != null &&
                mCastSession.getRemoteMediaClient().getMediaInfo() != null;
    }

    @Override
    public long getCurrentPosition() {
        // -1 means no usable position: no session, not connected, no client, or a receiver state
        // of UNKNOWN, IDLE or BUFFERING; only PLAYING and PAUSED give a real position.
        if (mCastSession == null || !sessionConnected || mCastSession.getRemoteMediaClient() == null) {
            return -1;
        }

        // If we are playing, ask for the precise position in the stream
        int remotePlayerState = mCastSession.getRemoteMediaClient().getPlayerState();
        if (remotePlayerState == MediaStatus.PLAYER_STATE_UNKNOWN || remotePlayerState == MediaStatus.PLAYER_STATE_IDLE ||
                remotePlayerState == MediaStatus.PLAYER_STATE_BUFFERING) {
            return -1;

        } else {
            return (int) mCastSession.getRemoteMediaClient().getApproximateStreamPosition();
        }
    }

    @Override
    public long getDuration() {
        // Stream duration comes from the receiver; 0 when disconnected or without a remote client.
        if (mCastSession.isConnected() && mCastSession.getRemoteMediaClient() != null) {
            return mCastSession.getRemoteMediaClient().getStreamDuration();
        }

        return 0;
    }

    @Override
    public boolean isLiveStream() {
        // False when disconnected or without a remote client.
        if (mCastSession.isConnected() && mCastSession.getRemoteMediaClient() != null) {
            return mCastSession.getRemoteMediaClient().isLiveStream();
        }
        return false;
    }

    @Override
    public void setVolume(float volume) {

    }

    @Override
    public void setTrimSilence(boolean enabled) {

    }

    @Override
    public void setSpeed(float speed) {
        // Clamps the rate to the range 0.5 to 2.0; for example 3.0 becomes 2.0 and 0.25 becomes
        // 0.5.
        if (speed > 2.0f) {
            speed = 2.0f;
        }

        if (speed < 0.5f) {
            speed = 0.5f;
        }

        // Cancels a rate change still waiting, so calls within 500 ms of each other collapse into
        // one request carrying the latest speed.
        playbackHandler.removeCallbacksAndMessages(null);

        final float clampedSpeed = speed;
        playbackHandler.postDelayed(() -> {
            // The client is looked up when the delay expires, since the session may have lost it
            // in the meantime.
            if (mCastSession.getRemoteMediaClient() != null) {
                mCastSession.getRemoteMediaClient().setPlaybackRate(clampedSpeed);
            }
        }, 500);

        // The clamped rate is stored in the service. The PLAYING branch of
        // onRemotePlayerStateChanged reads it back through getSpeedFactor() to re-apply it.
        mAudioService.setSpeedFactor(clampedSpeed);
    }

    @Override
    public void startPlaying(boolean startPaused, long seekPos) {
        DebugLogger.debug(TAG, "GoogleCastAudioPlayer: startPlaying called at position: " + seekPos);
        if (mCastSession == null) {
            return;
        }
        DebugLogger.debug(TAG, "GoogleCastAudioPlayer: Track duration is: " + mAudioService.getCurrentTrack().getDuration());
        // A start within 15000 ms of the end restarts from zero. Example: duration 200000 and
        // seekPos 190000 give 205000 > 200000, so playback starts at 0; a duration of 0 skips the
        // check.
        if (mAudioService.getCurrentTrack().getDuration() != 0 && seekPos + 15000 > mAudioService.getCurrentTrack().getDuration()) {
            seekPos = 0;
        }

        MediaLoadOptions.Builder builder = new MediaLoadOptions.Builder()
                .setAutoplay(!startPaused)
                .setPlayPosition(seekPos);
        mCastSession.getRemoteMediaClient().load(buildMediaInfo(), builder.build()).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
            @Override
            public void onResult(RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                // A failed load ends the Cast session through endCastSession() rather than calling
                // the error listener.
                if (!mediaChannelResult.getStatus().isSuccess()) {
                    DebugLogger.error(TAG, "Loading of media failed, ending session! status=" + mediaChannelResult.getStatus());
                    endCastSession();
                }
            }
        });
        mAudioService.requestMoveToBackground(false);
    }

    @Override
    public void setTimeoutListener(TimeoutListener listener, long timeoutMs) {

    }

    @Override
    public boolean isCasting() {
        // Really means - warmed up and ready to start casting
        return sessionActive;
    }
}
