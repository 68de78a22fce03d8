/*
 * Runs podcast playback as an Android media browser service. It owns one MediaSessionCompat, a
 * local player backend (MediaPlayer- or ExoPlayer-based, chosen by a stored preference) and a cast
 * backend, and it turns start intents, media buttons, session callbacks and broadcasts into
 * pause(), resume(), startPlaying(), seekTo() and stopPlayback(). Within this class playState is
 * written only by setPlayState(), which reconciles the requested state with the last user command
 * and then updates the position, the noisy-audio receiver, session activity, notification,
 * foreground status, wake locks and audio focus in a fixed order. The current Track, mLastCommand,
 * the speed factor and the skip steps are shared fields read by most methods, and the Track is
 * saved to preferences as JSON so a new service instance can reload it. Browse and search requests
 * go out as local broadcasts to a class named in the manifest and are answered later by request
 * id, and all delayed work runs on one main-looper Handler.
 */
package com.dranerex.kitchensink.audio;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.SurfaceView;

import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.cast.framework.CastSession;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dranerex.kitchensink.audio.chapter.AudioTrackChapter;
import com.dranerex.kitchensink.syndication.ContentLink;
import com.dranerex.kitchensink.syndication.DefaultLiveFeedItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import unnamed.AndroidUtils;
import unnamed.SoftAssertions;
import unnamed.AudioFocusManager;
import unnamed.AudioPlayerBackend;
import unnamed.BitmapTarget;
import unnamed.ChapterTracker;
import androidx.palette.graphics.Palette;
import com.dranerex.podcastguru.R;
import unnamed.DebugLogger;
import unnamed.ErrorReporter;
import unnamed.ExceptionHelper;
import unnamed.HlsMediaUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.MediaNotificationHelper;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;
import unnamed.PlayerCompletionListener;
import unnamed.PlayerErrorListener;
import unnamed.PositionTracker;
import unnamed.Prefs;
import unnamed.PlayerInfoListener;
import com.bumptech.glide.request.transition.Transition;
import unnamed.VideoPlayer;
import androidx.core.content.ContextCompat;

/**
 * Acts as the listener for both player backends (info, error and completion callbacks) and for
 * SurfaceManager, so player events come back into the service through onPlayerError(),
 * onPlaybackCompleted(), onPlayerInfo() and the surface callbacks rather than through polling.
 */
public class PodcastAudioService extends MediaBrowserServiceCompat implements Player, PlayerInfoListener, PlayerErrorListener,
        PlayerCompletionListener, SurfaceManager.SurfaceListener
{
    private static final String TAG = "KitchenSinkAudio";

    /**
     * Custom session action ids. getPlaybackStateBuilder() advertises them to controllers and the
     * session callback's onCustomAction() matches on the same strings, so a rename must change
     * both places together.
     */
    private static final String ACTION_SKIP_BACK = "action_skip_back";
    private static final String ACTION_SKIP_FORWARD = "action_skip_forward";
    private static final String ACTION_CHANGE_SPEED = "action_change_speed";
    private static final String ACTION_SKIP_TO_NEXT_TRACK = "action_skip_to_next_track";

    /**
     * Root id returned by onGetRoot() for every client; onLoadChildren() passes any parent id,
     * this one included, unchanged to the browse class.
     */
    private static final String MEDIA_BROWSE_ROOT = "media_browse_root";

    /**
     * Actions dispatched by onStartCommand(); any other non-null action is reported through
     * ErrorReporter and answered with START_STICKY_COMPATIBILITY.
     */
    private static final String ACTION_START_PLAYING = "action_start_playing";
    private static final String ACTION_USE_EXOPLAYER = "action_use_exoplayer";
    private static final String ACTION_STOP_PLAYING = "action_stop_playing";
    private static final String ACTION_FADE_OUT = "action_fade_out";
    private static final String ACTION_SET_VOLUME = "action_set_volume";
    private static final String ACTION_NOTIFY_CHILDREN_CHANGED = "action_notify_children_changed";
    /**
     * Broadcast actions: the delete action is the notification's delete intent, browse results and
     * paused-position updates arrive by local broadcast, and search, browse and chapters-loaded go
     * out by local broadcast.
     */
    private static final String ACTION_DELETE_MEDIA_NOTIFICATION = "action_delete_media_notification";
    private static final String ACTION_BROWSE_RESULTS = "action_browse_results";
    private static final String ACTION_UPDATE_POSITION_IF_PAUSED = "action_update_position_if_paused";
    private static final String ACTION_MEDIA_SEARCH = "action_media_search";
    private static final String ACTION_MEDIA_BROWSE = "action_media_browse";
    private static final String ACTION_CHAPTERS_LOADED = "action_chapters_loaded";

    /**
     * Extra keys read from start intents, session command bundles and incoming broadcasts, and
     * written into outgoing intents; initFromIntent() reads most of them.
     */
    private static final String EXTRA_USE_EXOPLAYER = "extra_use_exoplayer";
    private static final String EXTRA_FADEOUT_DURATION = "extra_fadeout_duration";
    private static final String EXTRA_VOLUME = "extra_volume";
    private static final String EXTRA_PARENT_ID = "extra_parent_id";
    private static final String EXTRA_AUDIO_TRACK = "extra_audio_track";
    private static final String EXTRA_AUDIO_TRACK_ID = "extra_audio_track_id";
    private static final String EXTRA_TRACK_GUID = "extra_track_guid";
    private static final String EXTRA_LAST_COMMAND = "extra_last_command";
    private static final String EXTRA_PLAYBACK_POSITION = "extra_playback_position";
    private static final String EXTRA_MEDIA_QUERY = "extra_media_query";
    private static final String EXTRA_MEDIA_BROWSE_ID = "extra_media_browse_id";
    private static final String EXTRA_MEDIA_BROWSE_REQUEST_ID = "extra_media_browse_request_id";
    private static final String EXTRA_BROWSE_RESULT_MEDIA_ITEMS = "extra_browse_result_media_items";
    private static final String EXTRA_START_PAUSED = "extra_start_paused";
    private static final String EXTRA_SPEED = "extra_speed";
    private static final String EXTRA_VOLUME_BOOST = "extra_volume_boost";
    private static final String EXTRA_TRIM_SILENCE = "extra_trim_silence";
    private static final String EXTRA_SKIP_BACK_STEP = "extra_skip_back_step";
    private static final String EXTRA_SKIP_FORWARD_STEP = "extra_skip_forward_step";

    /**
     * Commands accepted by the session callback's onCommand(); any other command string is ignored
     * without logging beyond the entry line.
     */
    private static final String COMMAND_SKIP_TO_END = "command_skip_to_end";
    private static final String COMMAND_REFRESH_PLAYSTATE = "command_refresh_playstate";
    private static final String COMMAND_STOP = "command_stop";
    private static final String COMMAND_SET_SPEED = "command_set_speed";
    private static final String COMMAND_SET_VOLUME_BOOST = "command_set_volume_boost";
    private static final String COMMAND_SET_TRIM_SILENCE = "command_set_trim_silence";
    private static final String COMMAND_SET_SKIP_BACK_STEP = "command_set_skip_back_step";
    private static final String COMMAND_SET_SKIP_FORWARD_STEP = "command_set_skip_forward_step";

    /**
     * Value and extra key of the car media status broadcast; androidAutoStatusReceiver only logs
     * the result.
     */
    private static final String MEDIA_CONNECTED = "media_connected";
    private static final String MEDIA_CONNECTION_STATUS = "media_connection_status";

    /**
     * Preference that makes initDefaultAudioPlayer() build ExoPlayerAudioPlayer instead of
     * MediaPlayerAudioPlayer; switchAudioPlayer() writes it, even while casting.
     */
    private static final String PREF_USE_EXOPLAYER = "pref_podcastaudioservice_use_exoplayer";
    /**
     * Preference key holding a PlaybackState name, read by logPlayStateChange() as the previous
     * state.
     */
    private static final String KEY_LAST_PLAY_STATE = "key_last_play_state";

    /**
     * Extra metadata keys written by updateMediaMetadata(): the title before any chapter title is
     * appended, the MIME type, a 0/1 live flag and the video width and height.
     */
    private static final String KEY_MEDIA_TITLE_ORIG = "pg_metadata_original_title";
    private static final String KEY_MEDIA_TYPE = "extra_key_media_type";
    private static final String KEY_IS_LIVE = "extra_is_live";
    private static final String KEY_VIDEO_WIDTH = "extra_video_width";
    private static final String KEY_VIDEO_HEIGHT = "extra_video_height";

    /**
     * Manifest meta-data names read in onCreate(). The browse class and both skip values are
     * required there; the play command class and widget provider are optional.
     */
    private static final String META_MEDIA_BROWSE_REQUEST_CLASS_NAME = "com.dranerex.audio.MEDIA_BROWSE_REQUEST_CLASS_NAME";
    private static final String META_MEDIA_PLAY_COMMAND_CLASS_NAME = "com.dranerex.audio.MEDIA_PLAY_COMMAND_CLASS_NAME";
    private static final String META_SKIP_FORWARD = "com.dranerex.audioservice.skipforward";
    private static final String META_SKIP_BACK = "com.dranerex.audioservice.skipback";
    private static final String META_WIDGET_PROVIDER = "com.dranerex.audioservice.widgetProvider";

    /**
     * Separate ids for the ongoing media notification (also the startForeground id) and the error
     * notification, so posting an error does not replace the playback notification.
     */
    private static final int NOTIFICATION_ID = 1023132;
    private static final int ERROR_NOTIFICATION_ID = 231310512;

    /**
     * Channel created by createNotificationChannel(); every notification built here uses it and
     * shares the group key.
     */
    private static final String CHANNEL_ID_NOW_PLAYING = "channel_now_playing_v2";
    private static final String CHANNEL_GROUP_NOW_PLAYING = "notification_group_now_playing";

    /**
     * Bounds of the backoff used when startForeground() fails: moveToForeground() doubles the
     * delay after each failure, giving retries after 1 s, 2 s, 4 s and so on, capped at 600,000 ms
     * (10 minutes).
     */
    private static final long FOREGROUND_RETRY_DELAY_MILLIS = 1000L;
    private static final long MAX_FOREGROUND_RETRY_DELAY_MILLIS = 600000L;

    /**
     * Sentinel for "no position given". savePositionToTrack() then reads the player itself, and
     * seekBack()/seekForward() do nothing if getPosition() returns this value.
     */
    private static final long POSITION_NOT_AVAILABLE = -1L;

    /**
     * App-defined error types, kept apart from MediaPlayer codes and turned into messages in
     * onPlayerError().
     */
    private static final int ERROR_PREMATURE_ON_COMPLETE = 9001;
    /**
     * onPlayerError() matches these codes in its switch; any errorType not listed there goes to
     * the default branch, which picks a message by backend type.
     */
    private static final int ERROR_FORCED_BUFFERING_TIMEOUT = 9002;
    private static final int ERROR_DATA_SOURCE = 9003;
    private static final int ERROR_OFFLINE_FILE_CORRUPT = 9004;
    private static final int ERROR_PREPARE_ASYNC_ISE = 9005;
    private static final int ERROR_CASTING = 9006;

    /**
     * Lookup tables used only to make log lines readable; lookups with a default fall back to the
     * plain number when a code is not listed.
     */
    public static SparseArray<String> mediaKeyNames = new SparseArray<>();
    public static SparseArray<String> playerErrorNames = new SparseArray<>();
    public static SparseArray<String> audioErrorNames = new SparseArray<>();

    static
    {
        mediaKeyNames.put(KeyEvent.KEYCODE_MEDIA_PAUSE, "KEYCODE_MEDIA_PAUSE");
        mediaKeyNames.put(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, "KEYCODE_MEDIA_FAST_FORWARD");
        mediaKeyNames.put(KeyEvent.KEYCODE_MEDIA_NEXT, "KEYCODE_MEDIA_NEXT");
        mediaKeyNames.put(KeyEvent.KEYCODE_MEDIA_PLAY, "KEYCODE_MEDIA_PLAY");
        mediaKeyNames.put(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, "KEYCODE_MEDIA_PLAY_PAUSE");
        mediaKeyNames.put(KeyEvent.KEYCODE_MEDIA_PREVIOUS, "KEYCODE_MEDIA_PREVIOUS");
        mediaKeyNames.put(KeyEvent.KEYCODE_MEDIA_REWIND, "KEYCODE_MEDIA_REWIND");
        mediaKeyNames.put(KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD, "KEYCODE_MEDIA_SKIP_BACKWARD");
        mediaKeyNames.put(KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD, "KEYCODE_MEDIA_SKIP_FORWARD");
        mediaKeyNames.put(KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD, "KEYCODE_MEDIA_STEP_BACKWARD");
        mediaKeyNames.put(KeyEvent.KEYCODE_MEDIA_STEP_FORWARD, "KEYCODE_MEDIA_STEP_FORWARD");
        mediaKeyNames.put(KeyEvent.KEYCODE_MEDIA_STOP, "KEYCODE_MEDIA_STOP");

        playerErrorNames.put(MediaPlayer.MEDIA_ERROR_UNKNOWN, "MediaPlayer - " + "MEDIA_ERROR_UNKNOWN");
        playerErrorNames.put(MediaPlayer.MEDIA_ERROR_SERVER_DIED, "MediaPlayer - " + "MEDIA_ERROR_SERVER_DIED");
        playerErrorNames.put(ERROR_PREMATURE_ON_COMPLETE, "App - " + "ERROR_PREMATURE_ON_COMPLETE");
        playerErrorNames.put(ERROR_FORCED_BUFFERING_TIMEOUT, "App - " + "FORCED_BUFFERING_ERROR_TIMEOUT");
        playerErrorNames.put(ERROR_DATA_SOURCE, "App - " + "ERROR_DATA_SOURCE");
        playerErrorNames.put(ERROR_OFFLINE_FILE_CORRUPT, "App - " + "ERROR_OFFLINE_FILE_CORRUPT");
        playerErrorNames.put(ERROR_PREPARE_ASYNC_ISE, "App - " + "ERROR_PREPARE_ASYNC_ISE");
        playerErrorNames.put(ERROR_CASTING, "App - " + "ERROR_CASTING");

        // Names for codes that arrive as the error's extra value; onPlayerError() logs an unlisted
        // code as its number, e.g. -1006 logs as "-1006".
        audioErrorNames.put(-1000, "ERROR_ALREADY_CONNECTED");
        audioErrorNames.put(-1001, "ERROR_NOT_CONNECTED");
        audioErrorNames.put(-1002, "ERROR_UNKNOWN_HOST");
        audioErrorNames.put(-1003, "ERROR_CANNOT_CONNECT");
        audioErrorNames.put(-1004, "ERROR_IO");
        audioErrorNames.put(-1005, "ERROR_CONNECTION_LOST");
        audioErrorNames.put(-1007, "ERROR_MALFORMED");
        audioErrorNames.put(-1008, "ERROR_OUT_OF_RANGE");
        audioErrorNames.put(-1009, "ERROR_BUFFER_TOO_SMALL");
        audioErrorNames.put(-1010, "ERROR_UNSUPPORTED");
        audioErrorNames.put(-1011, "ERROR_END_OF_STREAM");
        audioErrorNames.put(Integer.MIN_VALUE, "MEDIA_ERROR_SYSTEM");
    }

    /**
     * Activity opened by the content and test-episode PendingIntents; onCreate() builds it from
     * two string resources.
     */
    public ComponentName mActivityComponent;
    public NotificationManagerCompat notificationManager;
    /**
     * Last intent that supplied a new track; resume() hands it to initAudioTrack() when
     * mAudioTrack is null so the track can be rebuilt.
     */
    public Intent startIntent;
    /**
     * Created lazily by acquireWakeLocks() and set non-reference-counted, so a single release()
     * frees it however many acquire() calls came before.
     */
    public WifiManager.WifiLock wifiLock;
    public AudioFocusManager audioFocusManager;
    public PowerManager.WakeLock wakeLock;
    public boolean volumeBoostEnabled;
    public boolean trimSilenceEnabled;
    /**
     * Guards becomingNoisyReceiver so it is registered at most once; it is cleared only when
     * unregistering succeeds.
     */
    public boolean receiverRegistered;
    /**
     * True only during forceResume(), making acquireAudioFocus() report success without asking the
     * system.
     */
    public boolean ignoreFocusLoss;
    /**
     * The one pending BackgroundMoveTask, if any; scheduleBackgroundMove() cancels it before
     * posting a new one.
     */
    public BackgroundMoveTask pendingBackgroundMove;
    /**
     * Set only after a successful startForeground() with the media notification and cleared by
     * moveToBackground(); moveToForegroundEmpty() leaves it unchanged.
     */
    public boolean mInForeground;
    /**
     * Integers from manifest meta-data; onCreate() treats 0 as not configured, and
     * getPlaybackStateBuilder() passes them as the third argument of the skip custom actions.
     */
    public int skipForwardSeconds;
    public int skipBackSeconds;
    public String widgetProviderClassName;
    public MediaSessionCompat mMediaSession;
    public PlayerApplication playerApplication;
    /**
     * Keeps progressTickRunnable rescheduling itself; setProgressTracking() is the only method
     * that sets it to true.
     */
    public boolean progressTracking;
    /**
     * Cast backend created in onCreate(). Many paths call castPlayer.isCasting() before touching
     * the notification, foreground state or wake locks, so it must exist once onCreate() has
     * passed its manifest checks.
     */
    public AudioPlayerBackend castPlayer;
    /**
     * Set by onSeekStarted() and cleared by onSeekCompleted() or setPlayer(). While set,
     * updatePosition() skips tracking; after 10 s without completion it is cleared there.
     */
    public boolean awaitingCompletion;
    /**
     * Local backend; switchAudioPlayer() replaces it, and onPlayerDisconnected() makes it the
     * active player again.
     */
    public AudioPlayerBackend localPlayer;
    /**
     * elapsedRealtime of the last onSeekStarted(), the start of the 10-second seek timeout checked
     * by updatePosition().
     */
    public long lastProgressTickTime;
    /**
     * Backend currently in use, either localPlayer or the cast player; change it through
     * setPlayer() so seek and tracker state are reset with it.
     */
    public AudioPlayerBackend mAudioPlayer;
    /**
     * elapsedRealtime of the previous updatePosition() tick; the gap to now, scaled by speed,
     * becomes the elapsed media time passed to positionTracker.
     */
    public long lastPositionTime;
    public Track mAudioTrack;
    /**
     * Art URL of the last artwork load; onAudioTrackChanged() compares against it to avoid
     * reloading the same art.
     */
    public String lastArtUrl;
    /**
     * Read by startPlaying(): true prepares the backend without playing and records PAUSE as the
     * last command.
     */
    public boolean startPaused;
    /**
     * Dominant artwork color used to tint notifications; 0 until art has loaded.
     */
    public int mArtColor;
    public int mSmallIconRes;
    public int largeIconRes;
    public String mediaBrowseClassName;
    public String playCommandClassName;
    /**
     * Wall-clock time of the last successful startForeground(), -1 before any. moveToBackground()
     * ignores requests while it is -1 and keeps the service in the foreground for at least 6 s
     * after it.
     */
    public long lastForegroundTime = -1L;
    /**
     * All delayed work (progress ticks, retries, background moves, timeouts, focus release) is
     * posted here, and onDestroy() clears every pending callback at once.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final PositionTracker positionTracker = new PositionTracker();
    /**
     * Speed at the previous tick. updatePosition() scales by the larger of this and the current
     * speed, so a speed change between two ticks does not under-count progress.
     */
    public float lastSpeedFactor = 1.0f;

    /**
     * Reposts itself every second while progressTracking is true; setProgressTracking(false) both
     * clears the flag and removes the pending post, so the loop stops either way.
     */
    public final Runnable progressTickRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (progressTracking)
            {
                updatePosition();
                mainHandler.postDelayed(this, 1000L);
            }
        }
    };

    /**
     * Browse results detached in onLoadChildren(), keyed by a random request id until
     * browseResultsReceiver or the 2-minute timeout sends them.
     */
    public final Map<String, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>> pendingBrowseRequests
            = new HashMap<>();
    public PlaybackState playState = PlaybackState.IDLE;
    public float mSpeedFactor = 1.0f;
    /**
     * Seconds jumped by seekBack() and seekForward(). Start intents and session commands can
     * change them, and every media-button PendingIntent is built with the current values.
     */
    public int skipBackStep = 10;
    public int skipForwardStep = 30;
    /**
     * Current retry delay for moveToForeground(); requestMoveToBackground() puts it back to the
     * initial 1 s.
     */
    public long foregroundRetryDelay = FOREGROUND_RETRY_DELAY_MILLIS;
    /**
     * Wall-clock time of the last resetBluetoothDetection(); shouldPreventBluetoothResume() passes
     * it to HlsMediaUtils.isBluetoothRecentlyConnected().
     */
    public long bluetoothConnectTime = 0L;
    /**
     * Last transport intent from the user. setPlayState() uses it to override a PLAYING or PAUSED
     * report from the backend that contradicts it.
     */
    public TransportCommand mLastCommand = TransportCommand.NONE;

    /**
     * Chapter state for the current track. The tracker reads the track, speed and position back
     * from this service through the source callbacks, and on a chapter change the service rebuilds
     * metadata and the notification so the chapter title and image appear.
     */
    public final ChapterTracker chapterManager = new ChapterTracker(new ChapterTracker.PlaybackSource()
    {
        @Override
        public Track getPlayingTrack()
        {
            return mAudioTrack;
        }

        @Override
        public float getSpeed()
        {
            // Reports 0 while not playing. Otherwise it reports the current speed factor, which
            // getSpeedFactor() returns.
            if (!PodcastAudioService.this.isPlaying())
            {
                return 0;
            }
            return PodcastAudioService.this.getSpeedFactor();
        }

        @Override
        public long getPosition()
        {
            return PodcastAudioService.this.getPosition();
        }
    }, defaultArtSize(), new ChapterTracker.ChaptersListener()
    {
        // Announces the load by local broadcast only; metadata and notification change when
        // onChapterChanged() fires.
        @Override
        public void onChaptersLoaded(List chapters)
        {
            sendChaptersLoadedBroadcast();
        }

        @Override
        public void onChapterChanged(AudioTrackChapter chapter)
        {
            updateMediaMetadata(mAudioTrack);
            updateNotification();
        }
    });

    //////////////////////////////////////////////////////////////////////////////////
    // Android Auto detection
    //
    public final BroadcastReceiver androidAutoStatusReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The connection status is only logged; no other code reacts to it.
            boolean connected = MEDIA_CONNECTED.equals(intent.getStringExtra(MEDIA_CONNECTION_STATUS));
            DebugLogger.debug(TAG, "Android Auto connection status : " + connected + ": " + PodcastAudioService.this);
        }
    };
    //
    // Android Auto detection
    //////////////////////////////////////////////////////////////////////////////////

    public final Runnable foregroundRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Retry target posted by moveToForeground() after a failed startForeground(). It
            // retries only while metadata is still present; otherwise the retry chain ends without
            // another post.
            if (hasMediaMetaData())
            {
                moveToForeground();
            }
        }
    };

    /**
     * Single delayed retry posted by resume() 100 ms after focus was refused. It checks again that
     * a track and an initialized player exist and that nothing is playing or buffering, and it
     * does not repost itself if focus is refused again.
     */
    public final Runnable resumeRetryRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (mAudioTrack != null && mAudioPlayer != null && mAudioPlayer.isInitialized() && !isActuallyPlaying())
            {
                if (acquireAudioFocus())
                {
                    mAudioPlayer.resume();
                    setPlayState(PlaybackState.PLAYING);
                    return;
                }
                DebugLogger.error(TAG, "Failed to get audio focus, do not resume");
                return;
            }
            DebugLogger.warn(TAG, "Delayed resume() skipped: can't resume");
        }
    };

    /**
     * Posted by abandonAudioFocus() with a 5 s delay when keep-alive is enabled;
     * acquireAudioFocus() cancels it, so a quick resume keeps the focus it already holds.
     */
    public final Runnable abandonFocusRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            audioFocusManager.releaseAudioFocus();
        }
    };

    /**
     * Calls forceStop() unless isActuallyPlaying() is true; a loaded track that is playing,
     * buffering or warming up keeps the service alive.
     */
    public final Runnable shutdownRunnable = () -> {
        DebugLogger.debug(TAG, "LAS: shutdown runnable check on service at: " + PodcastAudioService.this);
        if (isActuallyPlaying())
        {
            DebugLogger.debug(TAG, "LAS: can't shutdown audio service, playstate is: " + getPlaybackState());
            return;
        }
        DebugLogger.debug(TAG, "LAS: shutting down after 10 minutes, current state is: " + getPlaybackState());
        forceStop();
    };

    /**
     * Posted for 15 s by onCreate() and removed at the top of onStartCommand(); if no start
     * command arrives in time, a background move without notification is scheduled.
     */
    public final Runnable noStartTimeoutRunnable = () -> {
        DebugLogger.debug(TAG, "LAS: no onStartCommand after onCreate for too long on service at: " + PodcastAudioService.this);
        requestMoveToBackground(false);
    };

    public final BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // On headphone unplug the playhead steps back 5 s before pausing, but only when more
            // than 5 s in so the target never goes negative: 12,000 ms becomes 7,000, while 4,000
            // ms is left alone. The seek goes straight to the backend, bypassing seekTo()'s state
            // checks.
            long position = getAudioPlayer().getCurrentPosition();
            if (position > 5000L)
            {
                getAudioPlayer().seekTo(position - 5000L);
            }
            DebugLogger.debug("DEBUGDEBUG", "becoming noisy, so pausing if playing");
            pause();
        }
    };

    public BroadcastReceiver musicCommandReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Acts only on the legacy music-service "pause" command; other commands sent with that
            // action are ignored.
            if ("com.android.music.musicservicecommand".equals(intent.getAction())
                    && "pause".equals(intent.getStringExtra("command")))
            {
                DebugLogger.debug(TAG, "LAS: Broadcast action received: " + intent.getStringExtra("command") + " on: " + PodcastAudioService.this);
                pause();
            }
        }
    };

    public BroadcastReceiver notificationDeletedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            DebugLogger.debug(TAG, "Media notification deleted");
        }
    };

    public BroadcastReceiver browseResultsReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Matches a result from the browse class to its detached Result. A Result may be sent
            // only once, so the entry is removed after sending; the timeout in onLoadChildren()
            // then finds nothing, and an unknown or late id is only logged.
            String requestId = intent.getStringExtra(EXTRA_MEDIA_BROWSE_REQUEST_ID);
            DebugLogger.debug(TAG, "mMediaBrowseResultsReceiver received data for request " + requestId);
            if (requestId != null)
            {
                MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result = pendingBrowseRequests.get(requestId);
                if (result != null)
                {
                    DebugLogger.debug(TAG, "mMediaBrowseResultsReceiver send result for request ".concat(requestId));
                    List<MediaBrowserCompat.MediaItem> children = intent.getParcelableArrayListExtra(EXTRA_BROWSE_RESULT_MEDIA_ITEMS);
                    result.sendResult(children);
                    pendingBrowseRequests.remove(requestId);
                    return;
                }
                DebugLogger.error(TAG, "mMediaBrowseResultsReceiver no result for request ".concat(requestId));
            }
        }
    };

    public BroadcastReceiver positionUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Lets the app move the playhead of a paused track: it applies only in PAUSED with a
            // matching guid, defaults to 0 without the extra, and goes through seekTo(), which
            // also rejects positions past the known duration.
            if (getPlaybackState() == PlaybackState.PAUSED)
            {
                String contextGuid = intent.getStringExtra(EXTRA_AUDIO_TRACK_ID);
                if (mAudioTrack == null || !mAudioTrack.getGuid().equals(contextGuid))
                {
                    return;
                }
                int position = intent.getIntExtra(EXTRA_PLAYBACK_POSITION, 0);
                seekTo(position);
            }
        }
    };

    /**
     * Receives full-size art for the session metadata. Success and failure both end in
     * refreshAfterArt(), so metadata and the notification are rebuilt either way.
     */
    public final BitmapTarget artworkTarget = new BitmapTarget(defaultArtSize(), defaultArtSize())
    {
        @Override
        public void onLoadFailed(Drawable errorDrawable)
        {
            super.onLoadFailed(errorDrawable);
            DebugLogger.debug(TAG, "Failed to load track art image");
            refreshAfterArt();
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition transition)
        {
            super.onResourceReady(resource, transition);

            if (mAudioTrack == null)
            {
                // audio track disappeared while art was loading
                return;
            }

            // Palette picks the dominant color of the bitmap, falling back to the platform dark
            // background color when it finds none.
            mArtColor = Palette.from(resource)
                    .generate().getDominantColor(ContextCompat.getColor(PodcastAudioService.this, android.R.color.background_dark));
            refreshAfterArt();
        }

        // Runs only with a loaded track, and starts the thumbnail load after the main art is done,
        // so the two Glide loads run one after the other.
        public final void refreshAfterArt()
        {
            if (mAudioTrack != null)
            {
                updateMediaMetadata(mAudioTrack);
                updateNotification();
                loadNotificationThumbnail();
            }
        }
    };

    /**
     * 128x128 bitmap used only as the large icon of the error notification.
     */
    public final BitmapTarget thumbnailTarget = new BitmapTarget(128, 128);

    /**
     * Art is requested at 1200 px on API 35 and newer and 600 px otherwise; the same size is given
     * to the chapter tracker for chapter images.
     */
    public static int defaultArtSize()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
        {
            return 1200;
        }
        return 600;
    }

    @Override
    public float getSpeedFactor()
    {
        // Returns mSpeedFactor. setSpeedFactor() writes the same field.
        return mSpeedFactor;
    }

    /**
     * Sends an intent through the same dispatch as a service start, with zero flags and start id.
     */
    public void handleIntent(Intent intent)
    {
        onStartCommand(intent, 0, 0);
    }

    @Override
    public boolean isPlayingOrPaused()
    {
        return getPlaybackState() == PlaybackState.PLAYING || getPlaybackState() == PlaybackState.PAUSED;
    }

    /**
     * The preference defaults to allowing external playback, so this returns true only when the
     * user switched it off; shouldPreventBluetoothResume() combines it with the Bluetooth check.
     */
    public final boolean isExternalPlaybackBlocked()
    {
        return !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_allow_extern_playback", true);
    }

    /**
     * Publishes a fresh PlaybackStateCompat; building it also saves the player's position into the
     * track through getPlaybackStateBuilder().
     */
    public final void refreshPlayState()
    {
        mMediaSession.setPlaybackState(getPlaybackStateBuilder().build());
    }

    /**
     * Variant for seeks: the given position is stored in the track first, so the session reports
     * the seek target and not a position the player has not reached yet.
     */
    public final void refreshPlayStateAt(long position)
    {
        mMediaSession.setPlaybackState(getPlaybackStateBuilder(position).build());
    }

    public final void refreshPlaybackStateIfPlaying()
    {
        if (isPlaying())
        {
            refreshPlayState();
        }
    }

    /**
     * Registers once and never while casting, so unplugging local headphones does not pause remote
     * playback.
     */
    public final void registerBecomingNoisyReceiver()
    {
        if (!castPlayer.isCasting() && !receiverRegistered)
        {
            IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            registerReceiver(becomingNoisyReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Keeps Wi-Fi and the CPU awake during local playback. Each lock is acquired only when not
     * held, so the 4-hour wake-lock timeout restarts only after the lock has lapsed or been
     * released.
     */
    public final void acquireWakeLocks()
    {
        if (wifiLock == null)
        {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "audio:wifi_lock");
            wifiLock.setReferenceCounted(false);
        }

        if (!wifiLock.isHeld())
        {
            wifiLock.acquire();
        }

        if (wakeLock == null)
        {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "audio:wake_lock");
            wakeLock.setReferenceCounted(false);
        }

        if (!wakeLock.isHeld())
        {
            wakeLock.acquire(4 * 60 * 60 * 1000L /*4 hours*/);
        }
    }

    /**
     * Any earlier delayed release is cancelled first, so at most one release is pending.
     */
    public final void abandonAudioFocus()
    {
        mainHandler.removeCallbacks(abandonFocusRunnable);

        // Release of audio focus is delayed briefly when the application asks for it.
        if (playerApplication != null && playerApplication.isKeepAliveEnabled())
        {
            mainHandler.postDelayed(abandonFocusRunnable, 5000L);
            return;
        }
        audioFocusManager.releaseAudioFocus();
    }

    /**
     * Channel with default importance and no sound, vibration, lights or badge; onCreate() calls
     * this each time, and creating a channel with an existing id updates its name and description.
     */
    public final void createNotificationChannel()
    {
        CharSequence channelName = getString(R.string.ks_channel_name);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID_NOW_PLAYING,
                channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setDescription(getString(R.string.ks_channel_description));
        channel.setShowBadge(false);
        channel.enableVibration(false);
        channel.enableLights(false);
        channel.setSound(null, null);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    /**
     * Releases both backends; onDestroy() is the only caller.
     */
    public final void releasePlayers()
    {
        if (localPlayer != null)
        {
            localPlayer.release();
        }
        if (castPlayer != null)
        {
            castPlayer.release();
        }
    }

    /**
     * Every client gets the same root with no extras, whatever its package or uid.
     */
    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints)
    {
        return new MediaBrowserServiceCompat.BrowserRoot(MEDIA_BROWSE_ROOT, null);
    }

    /**
     * Clears the field even when nothing was pending.
     */
    public final void cancelBackgroundMove()
    {
        if (pendingBackgroundMove != null)
        {
            mainHandler.removeCallbacks(pendingBackgroundMove);
        }

        pendingBackgroundMove = null;
    }

    public final void releaseWakeLocks()
    {
        if (wifiLock != null && wifiLock.isHeld())
        {
            wifiLock.release();
        }
        if (wakeLock != null && wakeLock.isHeld())
        {
            wakeLock.release();
        }
    }

    /**
     * Browsing is delegated. The Result is detached so it can be answered after return, stored
     * under a random UUID, and a local broadcast asks the browse class for the children. Whichever
     * comes first, browseResultsReceiver or the 120 s timeout posted here (which sends an empty
     * list), sends the result and removes the entry, and the other then does nothing.
     */
    @Override
    public void onLoadChildren(String parentMediaId, final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result)
    {
        final String requestId = UUID.randomUUID().toString();
        pendingBrowseRequests.put(requestId, result);
        result.detach();

        mainHandler.postDelayed(() -> {
            if (pendingBrowseRequests.containsKey(requestId))
            {
                result.sendResult(new ArrayList<>());
                pendingBrowseRequests.remove(requestId);
                DebugLogger.error(TAG, "onLoadChildren timeout for request " + requestId + " parentId: " + parentMediaId);
            }
        }, 120000L);

        sendMediaBrowseRequest(requestId, parentMediaId);
    }

    /**
     * Cancels in-flight art loads and forgets the color and URL, so the next onAudioTrackChanged()
     * loads art again.
     */
    public final void resetArtwork()
    {
        mArtColor = 0;
        lastArtUrl = null;
        Glide.with(this).clear(artworkTarget);
        Glide.with(this).clear(thumbnailTarget);
    }

    /**
     * Cancels a pending delayed release first, so focus kept during the keep-alive window is
     * reused instead of being given up right after a resume.
     */
    public final boolean acquireAudioFocus()
    {
        mainHandler.removeCallbacks(abandonFocusRunnable);

        // If we're going to ignore focus loss do not block playback!
        if (ignoreFocusLoss)
        {
            return true;
        }
        return audioFocusManager.requestAudioFocus();
    }

    /**
     * Restarts the track from the beginning when the saved position is within 15 seconds of its end.
     */
    public final long getStartOffset(Track track)
    {
        // Example: duration 3,600,000 and saved position 3,590,000 give 3,605,000, not below the
        // duration, so playback restarts at 0; a saved 3,500,000 is kept. A duration of 0 always
        // keeps the saved position.
        long position = track.getPosition();
        if (track.getDuration() == 0L || 15000L + position < track.getDuration())
        {
            return position;
        }
        return 0L;
    }

    /**
     * Stamps now as the reference for shouldPreventBluetoothResume(). Start, stop and
     * player-switch intents call it, and so does initFromIntent() when it takes a new track.
     */
    public final void resetBluetoothDetection()
    {
        DebugLogger.debug(TAG, "resetBluetoothDetection called");
        bluetoothConnectTime = System.currentTimeMillis();
    }

    /**
     * Falls back to the default artwork drawable on failure. mAudioTrack must be non-null;
     * refreshAfterArt() checks that before calling.
     */
    public final void loadNotificationThumbnail()
    {
        Glide.with(this)
                .asBitmap()
                .load(mAudioTrack.getTrackArtUri())
                .error(R.drawable.ks_default_artwork)
                .into(thumbnailTarget);
    }

    /**
     * The state goes to IDLE before the backend reset, so setPlayState() can still read and save
     * the position from the initialized player.
     */
    public final void resetPlayer()
    {
        setPlayState(PlaybackState.IDLE);
        mAudioPlayer.reset();
    }

    public final void loadArtworkBitmap()
    {
        Glide.with(this)
                .asBitmap()
                .load(mAudioTrack.getTrackArtUri())
                .error(R.drawable.ks_default_artwork)
                .into(artworkTarget);
    }

    /**
     * Stops the tick loop and the tracker without the final updatePosition() that
     * setProgressTracking(false) performs and without telling playerApplication.
     */
    public final void resetProgressTracking()
    {
        progressTracking = false;
        awaitingCompletion = false;
        mainHandler.removeCallbacks(progressTickRunnable);
        positionTracker.stop();
    }

    /**
     * Records STOP, resets the backend and stops the service. If onCreate() never created a
     * player, only the command is recorded.
     */
    public void forceStop()
    {
        DebugLogger.debug(TAG, "AudioService is force stopping: " + this);
        mLastCommand = TransportCommand.STOP;
        if (mAudioPlayer == null)
        {
            // We were not initialized
            return;
        }
        mAudioPlayer.reset();
        if (playerApplication != null)
        {
            playerApplication.onServiceDestroyed(this);
        }
        stopSelf();
    }

    /**
     * Decides how to resume from what is loaded: a missing track is rebuilt from startIntent or
     * preferences and started, an uninitialized player restarts the track from its saved position,
     * and an initialized player resumes once audio focus is granted.
     */
    public void resume()
    {
        if (shouldPreventBluetoothResume())
        {
            DebugLogger.debug(TAG, "Preventing resumption of playback from bluetooth audio");
            return;
        }

        mainHandler.removeCallbacks(resumeRetryRunnable);
        mLastCommand = TransportCommand.PLAY;
        // The backend is reset first; the isInitialized() check below then decides whether a fresh
        // startPlaying() is needed.
        if (getPlaybackState() == PlaybackState.ERROR)
        {
            DebugLogger.debug(TAG, "resume: calling resetMediaPlayer() because audio service is in error state");
            resetPlayer();
        }

        if (mAudioTrack == null)
        {
            DebugLogger.debug(TAG, "resume: calling initMedia() because mAudioTrack is null");
            initAudioTrack(startIntent);

            if (mAudioTrack != null)
            {
                startPaused = false;
                startPlaying(mAudioTrack);
                return;
            }
            DebugLogger.error(TAG, "Can't start playing without an AudioTrack");
            return;
        }

        if (!mAudioPlayer.isInitialized())
        {
            DebugLogger.debug(TAG, "resume: calling startPlaying() because audio player is not initialized");
            startPaused = false;
            startPlaying(mAudioTrack);
            return;
        }

        // When already playing, buffering or warming up, nothing happens here beyond recording
        // PLAY.
        if (!isActuallyPlaying())
        {
            boolean wasInForeground = mInForeground;
            if (acquireAudioFocus())
            {
                mAudioPlayer.resume();
                setPlayState(PlaybackState.PLAYING);
                return;
            }
            // When focus is refused outside the foreground, the service moves to the foreground
            // (moveToForegroundIfNeeded() does that) and retries once after 100 ms. When already in
            // the foreground it gives up.
            if (!wasInForeground)
            {
                DebugLogger.error(TAG, "Failed to get audio focus for resume, will retry in a moment");
                moveToForegroundIfNeeded();
                mainHandler.postDelayed(resumeRetryRunnable, 100L);
                return;
            }
            DebugLogger.error(TAG, "Failed to get audio focus, do not resume");
        }
    }

    /**
     * Each notification button is a media-button PendingIntent built from the track, the current
     * speed, boost, trim and skip settings and the given key code.
     */
    public final NotificationCompat.Action buildMediaAction(int iconResId, String title, int keyCode)
    {
        return new NotificationCompat.Action.Builder(iconResId, title,
                MediaNotificationHelper.createMediaButtonIntent(this, mAudioTrack, mSpeedFactor, volumeBoostEnabled,
                        trimSilenceEnabled, skipBackStep, skipForwardStep, keyCode)).build();
    }

    /**
     * Advances positionTracker once per tick during local, non-live playback with a track and a
     * PlayerApplication, and resets it in every other case. When a stale seek is abandoned,
     * tracking continues in the same call.
     */
    public final void updatePosition()
    {
        // A completion announced through onSeekStarted() that has had no progress for 10 seconds is
        // abandoned.
        if (awaitingCompletion && SystemClock.elapsedRealtime() - lastProgressTickTime >= 10000L)
        {
            onSeekCompleted();
        }

        if (progressTracking && !awaitingCompletion && mAudioTrack != null && playerApplication != null)
        {
            if (mAudioPlayer != null && !mAudioPlayer.isLiveStream())
            {
                long currentTime = SystemClock.elapsedRealtime();
                long duration = getTrackDuration();

                // end is where the app treats the episode as finished: the duration minus the
                // app's end offset, floored at 0, or -1 when the duration is 0 or 1. Example:
                // duration 1,800,000 with an offset of 30,000 gives 1,770,000.
                long end = duration > 1L ? Math.max(0L, duration - playerApplication.getEndOffset(mAudioTrack)) : -1L;
                // elapsed is the wall time since the last tick, scaled by the larger speed, plus
                // 500 ms of slack. Example: 1,000 ms with the speed raised from 1.0 to 1.5 gives
                // 1,000 × 1.5 + 500 = 2,000.
                long elapsed = (long) ((currentTime - lastPositionTime) * Math.max(lastSpeedFactor, mSpeedFactor)) + 500L;
                lastPositionTime = currentTime;
                lastSpeedFactor = mSpeedFactor;

                // Only a true result from positionTracker.update() makes playerApplication receive
                // onPlaybackTick().
                if (positionTracker.update(mAudioPlayer.getCurrentPosition(), end, elapsed))
                {
                    playerApplication.onPlaybackTick();
                }
                return;
            }
        }

        // Reached when tracking is off, a seek is pending, there is no track, player or
        // PlayerApplication, or the media is live; the tracker then starts fresh next time.
        positionTracker.reset();
    }

    /**
     * Opens the configured activity on the current track, clearing any existing task; mAudioTrack
     * must be non-null. Its request code differs from the test intent's, so the two PendingIntents
     * stay distinct.
     */
    public final PendingIntent createContentIntent()
    {
        Intent openUI = new Intent();
        openUI.setAction(Intent.ACTION_VIEW);
        openUI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.putExtra("extra_collection_id", mAudioTrack.getCollectionId());
        openUI.putExtra(EXTRA_TRACK_GUID, mAudioTrack.getGuid());
        openUI.putExtra("extra_from_media_notification", true);
        openUI.setComponent(mActivityComponent);
        return PendingIntent.getActivity(this, 1255, openUI, AndroidUtils.getPendingIntentFlagsImmutable());
    }

    /**
     * When a start intent arrives with nothing to show, Android still expects a startForeground call.
     *
     * @param startIntent the start intent
     * @return true if the empty notification was put in the foreground
     */
    public final boolean handleEmptyForegroundIntent(Intent startIntent)
    {
        // Already being in the foreground means the startForeground obligation is met.
        if (mInForeground)
        {
            return false;
        }
        String action = startIntent.getAction();
        // Other actions return false and leave foreground handling to the caller.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(action) && !ACTION_START_PLAYING.equals(action))
        {
            return false;
        }
        DebugLogger.warn(TAG, "Nothing to show for " + action + ", using the empty notification to satisfy startForegroundService");
        moveToForegroundEmpty();
        return true;
    }

    /**
     * Placeholder with only icon, color and group, used when there is no metadata to show.
     * moveToForegroundEmpty() posts it under NOTIFICATION_ID, so the media notification later
     * replaces it.
     */
    public final Notification buildEmptyNotification()
    {
        NotificationCompat.Builder n = new NotificationCompat.Builder(this, CHANNEL_ID_NOW_PLAYING);

        n.setSmallIcon(mSmallIconRes)
                .setColor(mArtColor)
                .setGroup(CHANNEL_GROUP_NOW_PLAYING)
                .setVisibility(Notification.VISIBILITY_PUBLIC);

        Intent deleteIntent = new Intent(ACTION_DELETE_MEDIA_NOTIFICATION);
        n.setDeleteIntent(PendingIntent.getBroadcast(this, 0, deleteIntent, AndroidUtils.getPendingIntentFlagsImmutable()));

        return n.build();
    }

    /**
     * Saves a copy of the track as JSON plus its concrete class name, which loadTrackFromPrefs()
     * needs to pick the type to deserialize into. Dates are written as epoch millis by
     * DateLongFormatTypeAdapter, and the current speed is stored alongside for initAudioTrack() to
     * restore.
     */
    public final void saveAudioTrackToPrefs(Track audioTrack)
    {
        if (audioTrack == null)
        {
            return;
        }
        Track copy = audioTrack.copy();
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateLongFormatTypeAdapter()).create();
        String json = gson.toJson(copy);
        Prefs.putString(getApplicationContext(), "pas_audio_track", json);
        Prefs.putString(getApplicationContext(), "pas_audio_track_class", audioTrack.getClass().getName());
        Prefs.putFloat(getApplicationContext(), "pas_audio_track_speed", mSpeedFactor);
    }

    /**
     * Error notification that cancels itself on tap. Streamed media (any URL starting with "http",
     * which includes https) opens the test-episode intent; anything else opens the track's
     * activity.
     */
    public final Notification buildNotification(String message, Bitmap bitmap)
    {
        NotificationCompat.Builder n = new NotificationCompat.Builder(this, CHANNEL_ID_NOW_PLAYING);
        n.setSmallIcon(largeIconRes)
                .setAutoCancel(true)
                .setContentText(message)
                .setColor(mArtColor)
                .setGroup(CHANNEL_GROUP_NOW_PLAYING)
                .setLargeIcon(bitmap)
                .setVisibility(Notification.VISIBILITY_PUBLIC);
        if (mAudioTrack != null && mAudioTrack.getMediaFor(this, Track.TrackSource.PLAYING).getUrl().startsWith("http"))
        {
            n.setContentTitle("Streaming Error - Tap to test");
            n.setContentIntent(createTestEpisodeIntent());
        }
        else
        {
            n.setContentTitle(getString(R.string.ks_error_title));
            n.setContentIntent(createContentIntent());
        }
        return n.build();
    }

    /**
     * Replaces any pending move, so only the latest delay and notification choice take effect.
     */
    public final void scheduleBackgroundMove(boolean withNotification, long delay)
    {
        DebugLogger.debug(TAG, "Schedule move to background in " + delay + " millis");
        cancelBackgroundMove();

        pendingBackgroundMove = new BackgroundMoveTask(withNotification);
        mainHandler.postDelayed(pendingBackgroundMove, delay);
    }

    /**
     * Puts the whole track in the intent as a Parcelable, so the cast fails with
     * ClassCastException for a Track that is not Parcelable.
     */
    public final PendingIntent createTestEpisodeIntent()
    {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(EXTRA_AUDIO_TRACK, (Parcelable) mAudioTrack);
        intent.putExtra("extra_test_episode", true);
        intent.setComponent(mActivityComponent);
        return PendingIntent.getActivity(this, 5477, intent, AndroidUtils.getPendingIntentFlagsImmutable());
    }

    /**
     * Rejects targets outside 0..duration and any state other than PLAYING or PAUSED. Before
     * seeking it flushes progress and announces the seek to the app; afterwards the session is
     * given the target position directly and the current chapter is re-evaluated.
     */
    public void seekTo(long position)
    {
        if (position >= 0L && position <= getTrackDuration() && isPlayingOrPaused())
        {
            DebugLogger.debug(TAG, "LAS: seeking to position: " + position);
            updatePosition();
            if (playerApplication != null)
            {
                playerApplication.onSeekStarted();
            }
            mAudioPlayer.seekTo(position);
            refreshPlayStateAt(position);
            chapterManager.updateCurrentChapter();
        }
    }

    /**
     * Builds the media-style notification from the session metadata and returns null when there is
     * none, which is why updateNotification() and moveToForeground() check hasMediaMetaData()
     * first.
     */
    public final Notification buildForegroundNotification()
    {
        if (mMediaSession.getController().getMetadata() == null)
        {
            ErrorReporter.report("Media Meta Data unavailable! Have you called updateMetaData()?");
            return null;
        }

        NotificationCompat.Builder n = MediaNotificationHelper.buildNotification(this, mMediaSession);

        n.setSmallIcon(mSmallIconRes)
                .setColor(mArtColor)
                .setGroup(CHANNEL_GROUP_NOW_PLAYING)
                .setVisibility(Notification.VISIBILITY_PUBLIC);

        boolean isLiveMedia = mAudioPlayer != null && mAudioPlayer.isLiveStream();
        // Buttons are skip back, one of stop, pause or play, and skip forward; live media drops
        // both skips, and numActions picks the compact view. Example: a paused on-demand track
        // gives back, play, forward (3, compact 0,1,2); a buffering live stream gives stop only
        // (1, compact 0). The skip buttons send PREVIOUS and NEXT, which onMediaButtonEvent()
        // turns into seekBack() and seekForward().
        int numActions = 0;
        if (isPlayingBufferingOrPaused() && !isLiveMedia)
        {
            n.addAction(buildMediaAction(R.drawable.ks_icon_skip_back, getString(R.string.ks_action_skip_back), KeyEvent.KEYCODE_MEDIA_PREVIOUS));
            numActions = 1;
        }

        if (isBuffering())
        {
            n.addAction(buildMediaAction(R.drawable.ks_icon_stop, getString(R.string.ks_action_stop), KeyEvent.KEYCODE_MEDIA_STOP));
            numActions++;
        }
        else if (isPlaying())
        {
            n.addAction(buildMediaAction(R.drawable.ks_icon_pause, getString(R.string.ks_action_pause), KeyEvent.KEYCODE_MEDIA_PAUSE));
            numActions++;
        }
        else if (isPaused())
        {
            n.addAction(buildMediaAction(R.drawable.ks_icon_play, getString(R.string.ks_action_play), KeyEvent.KEYCODE_MEDIA_PLAY));
            numActions++;
        }

        if (isPlayingBufferingOrPaused() && !isLiveMedia)
        {
            n.addAction(buildMediaAction(R.drawable.ks_icon_skip_forward, getString(R.string.ks_action_skip_forward), KeyEvent.KEYCODE_MEDIA_NEXT));
            numActions++;
        }

        if (mAudioTrack != null)
        {
            androidx.media.app.NotificationCompat.MediaStyle builder = new androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mMediaSession.getSessionToken())
                    .setCancelButtonIntent(MediaNotificationHelper.createMediaButtonIntent(this, mAudioTrack, mSpeedFactor,
                            volumeBoostEnabled, trimSilenceEnabled, skipBackStep, skipForwardStep, KeyEvent.KEYCODE_MEDIA_STOP))
                    .setShowCancelButton(true);

            if (numActions > 2)
            {
                builder.setShowActionsInCompactView(0, 1, 2);
            }
            else if (numActions == 2)
            {
                builder.setShowActionsInCompactView(0, 1);
            }
            else if (numActions == 1)
            {
                builder.setShowActionsInCompactView(0);
            }

            n.setStyle(builder);
        }

        Intent deleteIntent = new Intent(ACTION_DELETE_MEDIA_NOTIFICATION);
        n.setDeleteIntent(PendingIntent.getBroadcast(this, 0, deleteIntent, AndroidUtils.getPendingIntentFlagsImmutable()));

        return n.build();
    }

    /**
     * Jumps to 10 ms before the end and resumes if paused, so the track completes through normal
     * playback; a duration of 1 s or less, including an unknown 0, leaves the position alone.
     */
    public final void seekToEnd()
    {
        if (getTrackDuration() > 1000L)
        {
            seekTo(getTrackDuration() - 10L);
            if (playState == PlaybackState.PAUSED)
            {
                resume();
            }
        }
    }

    /**
     * Targets the manifest-declared browse class by component. A failed send is only logged, which
     * leaves the request to the 120 s timeout in onLoadChildren().
     */
    public final void sendMediaBrowseRequest(String requestId, String mediaId)
    {
        DebugLogger.debug(TAG, "sendMediaBrowserQuery request " + requestId + " mediaId: " + mediaId);
        ComponentName mediaBrowseComponent = new ComponentName(this, mediaBrowseClassName);
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_MEDIA_BROWSE);
        broadcast.putExtra(EXTRA_MEDIA_BROWSE_ID, mediaId);
        broadcast.putExtra(EXTRA_MEDIA_BROWSE_REQUEST_ID, requestId);
        broadcast.setComponent(mediaBrowseComponent);
        try
        {
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        } catch (Exception ex)
        {
            DebugLogger.debug(TAG, "Problem sending broadcast", ex);
        }
    }

    /**
     * Returns 0 while idle, warming up or buffering, and whenever the backend reports a value
     * outside 1 ms to 360,000,000 ms (100 hours). Callers treat 0 as unknown, e.g. setPlayState()
     * then skips storing the duration.
     */
    public final long getTrackDuration()
    {
        if (getPlaybackState() != PlaybackState.IDLE && !isBuffering())
        {
            // Guard against bogus durations.
            long millis = mAudioPlayer.getDuration();
            if (millis > 0L && millis < 360000000L)
            {
                return millis;
            }
        }

        return 0L;
    }

    /**
     * Same delivery as sendMediaBrowseRequest(), carrying the query; no reply is awaited here.
     */
    public final void sendSearchBroadcast(String query)
    {
        ComponentName mediaBrowseComponent = new ComponentName(this, mediaBrowseClassName);
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_MEDIA_SEARCH);
        broadcast.putExtra(EXTRA_MEDIA_QUERY, query);
        broadcast.setComponent(mediaBrowseComponent);
        try
        {
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        } catch (Exception ex)
        {
            DebugLogger.debug(TAG, "Problem sending broadcast", ex);
        }
    }

    public List getChapters()
    {
        return chapterManager.getChapters();
    }

    /**
     * Uses a regular broadcast, not a local one, to the play-command receiver, with the media id
     * sent as the track guid. Without the optional manifest entry the request is dropped.
     */
    public final void sendPlayCommand(String guid)
    {
        if (TextUtils.isEmpty(playCommandClassName))
        {
            DebugLogger.error(TAG, "Attempting to send a play command, but no PlayCommandReceiver is set!");
            return;
        }

        ComponentName playCommandComponent = new ComponentName(this, playCommandClassName);
        Intent broadcast = new Intent();
        broadcast.putExtra(EXTRA_TRACK_GUID, guid);
        broadcast.setComponent(playCommandComponent);
        try
        {
            sendBroadcast(broadcast);
        } catch (Exception ex)
        {
            DebugLogger.debug(TAG, "Problem sending broadcast", ex);
        }
    }

    /**
     * Messages for the ExoPlayerAudioPlayer backend: type 1 gets the renderer message, types 0, 2
     * and 3 the data-source message, and any other type the generic text with the number in
     * brackets.
     */
    public final String getErrorMessage(int errorType)
    {
        if (errorType == 1)
        {
            return getString(R.string.ks_error_renderer);
        }
        if (errorType != 0 && errorType != 2 && errorType != 3)
        {
            return getString(R.string.ks_error_generic) + "(" + errorType + ")";
        }
        return getString(R.string.ks_error_data_source);
    }

    /**
     * Switching to a different backend cancels a pending seek completion and resets the tracker,
     * because progress measured on the old backend does not carry over; passing the current
     * backend changes nothing else.
     */
    public void setPlayer(AudioPlayerBackend player)
    {
        if (mAudioPlayer != player)
        {
            awaitingCompletion = false;
            positionTracker.reset();
        }
        mAudioPlayer = player;
    }

    /**
     * Without a PlayerApplication the maximum is 2.0, matching the fallback used by
     * getNextPlaybackSpeed() and getSpeedIconRes().
     */
    public final float getMaxSpeed()
    {
        if (playerApplication != null)
        {
            return playerApplication.getMaxSpeed();
        }
        return 2.0f;
    }

    /**
     * Media controllers open this activity; it is refreshed when the track changes because the
     * intent carries the track's ids.
     */
    public final void updateSessionContentIntent()
    {
        mMediaSession.setSessionActivity(createContentIntent());
    }

    /**
     * Messages for the MediaPlayer backend's what codes. Unsupported and unknown errors become a
     * no-connection message when the device is offline, and unlisted codes fall back to the
     * generic text with "what:extra" appended, e.g. what -1007 and extra 0 add "-1007:0".
     */
    public final String getPlayerErrorMessage(int what, int extra)
    {
        String message = getString(R.string.ks_error_generic) + what + ":" + extra;
        switch (what)
        {
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                if (!AndroidUtils.isNetworkConnected(this))
                {
                    return getString(R.string.ks_error_no_connection);
                }
                return getString(R.string.ks_error_unsupported);
            case -1005: // connection lost
                return getString(R.string.ks_error_no_connection);
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                return getString(R.string.ks_error_timeout);
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                if (!AndroidUtils.isNetworkConnected(this))
                {
                    return getString(R.string.ks_error_no_connection);
                }
                return getString(R.string.ks_error_unknown);
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                return getString(R.string.ks_error_server_died);
            default:
                return message;
        }
    }

    /**
     * Return true when we should prevent playback resumption.
     */
    public final boolean shouldPreventBluetoothResume()
    {
        // Both must hold to block: a Bluetooth device connected recently relative to
        // bluetoothConnectTime, and the user turned external playback off.
        boolean justConnected = HlsMediaUtils.isBluetoothRecentlyConnected(this, bluetoothConnectTime);
        boolean preventExternal = isExternalPlaybackBlocked();

        boolean result = justConnected && preventExternal;

        DebugLogger.debug(TAG, "BLUETOOTH: justConnected: " + justConnected + " preventExternal: " + preventExternal);

        return result;
    }

    @Override
    public Track getCurrentTrack()
    {
        // Update our position so that we have a recent saved position for this media item.
        savePositionToTrack(POSITION_NOT_AVAILABLE);
        return mAudioTrack;
    }

    /**
     * Without a PlayerApplication the minimum is 0.5, the lowest speed that has an icon in
     * getSpeedIconRes().
     */
    public final float getMinSpeed()
    {
        if (playerApplication != null)
        {
            return playerApplication.getMinSpeed();
        }
        return 0.5f;
    }

    /**
     * The notification is posted only with POST_NOTIFICATIONS granted, but widgets are refreshed
     * either way; the thumbnail may still be null if it never loaded.
     */
    public final void showErrorNotification(String message)
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
        {
            notificationManager.notify(ERROR_NOTIFICATION_ID, buildNotification(message, thumbnailTarget.getBitmap()));
        }

        updateAppWidgets();
    }

    /**
     * Every error except -38 puts the service in ERROR, which through setPlayState() releases
     * focus and wake locks and schedules a background move that removes the notification. The
     * message comes from the app codes first, then from the backend type, and true is returned in
     * all cases.
     */
    @Override
    public boolean onPlayerError(AudioPlayerBackend player, int errorType, int errorCode)
    {
        // Name lookups fall back to the raw number for logging, e.g. code -1004 logs as ERROR_IO.
        String errTypeName = playerErrorNames.get(errorType, Integer.toString(errorType));
        String errCodeName = audioErrorNames.get(errorCode, Integer.toString(errorCode));
        // -38 is MediaPlayer's invalid operation error, which is ignored
        if (errorType == -38)
        {
            return true;
        }
        DebugLogger.error(TAG, "LAS: onError triggerd (" + errTypeName + "," + errCodeName + "),  state: " + getPlaybackState()
                + " last command " + mAudioPlayer.getLastCommand());
        setPlayState(PlaybackState.ERROR);

        String errorMessage;
        switch (errorType)
        {
            case ERROR_PREMATURE_ON_COMPLETE:
            case ERROR_FORCED_BUFFERING_TIMEOUT:
                errorMessage = getString(R.string.ks_error_timeout);
                break;
            case ERROR_DATA_SOURCE:
                errorMessage = getString(R.string.ks_error_data_source);
                break;
            case ERROR_OFFLINE_FILE_CORRUPT:
                errorMessage = getString(R.string.ks_error_file_corrupt);
                break;
            case ERROR_CASTING:
                errorMessage = getString(R.string.ks_error_casting);
                break;
            default:
                if (player instanceof ExoPlayerAudioPlayer)
                {
                    errorMessage = getErrorMessage(errorType);
                }
                else
                {
                    errorMessage = getPlayerErrorMessage(errorType, errorCode);
                }
                break;
        }

        if (mAudioTrack != null)
        {
            showErrorNotification(errorMessage);
        }
        else
        {
            DebugLogger.error(TAG, "onError with a null mAudioTrack");
        }

        return true;
    }

    /**
     * Steps up by 0.25 on the quarter grid and wraps to the minimum past the maximum. With min 0.5
     * and max 2.0: 1.0 gives 1.25; 1.1 gives round(5.4) = 5, so 1.25; 2.0 gives 2.25, above max,
     * so 0.5. The 0.0001 margin keeps float error from excluding an exact limit.
     */
    public final float getNextPlaybackSpeed()
    {
        float minSpeed = getMinSpeed();
        float maxSpeed = getMaxSpeed();
        float speedStep = 0.25f;

        float nextSpeed = Math.round((mSpeedFactor + speedStep) / speedStep) * speedStep;

        // If the next speed would be outside of our valid range, then use the slowest speed.
        if (nextSpeed > maxSpeed + 0.0001f || nextSpeed < minSpeed - 0.0001f)
        {
            return minSpeed;
        }
        return nextSpeed;
    }

    /**
     * Subtracts the back step in ms and clamps at 0, e.g. position 7,000 with a 10 s step gives
     * -3,000, so 0.
     */
    public final void seekBack()
    {
        if (getPosition() == POSITION_NOT_AVAILABLE)
        {
            return;
        }

        int seekToPosition = (int) getPosition() - (skipBackStep * 1000);
        seekTo(seekToPosition < 0 ? 0 : seekToPosition);
    }

    @Override
    public boolean isCasting()
    {
        if (mAudioPlayer == null)
        {
            return false;
        }
        return mAudioPlayer.isCasting();
    }

    public final PlaybackStateCompat.Builder getPlaybackStateBuilder()
    {
        return getPlaybackStateBuilder(POSITION_NOT_AVAILABLE);
    }

    /**
     * Adds the forward step in ms and caps it at getTrackDuration(), e.g. 100,000 + 30 s = 130,000
     * becomes 120,000 for a 120,000 ms track.
     */
    public final void seekForward()
    {
        if (getPosition() == POSITION_NOT_AVAILABLE)
        {
            return;
        }

        seekTo(Math.min((int) getPosition() + (skipForwardStep * 1000), getTrackDuration()));
    }

    /**
     * Ends the window opened by onSeekStarted(); updatePosition() also calls it once 10 s have
     * passed without completion.
     */
    @Override
    public void onSeekCompleted()
    {
        awaitingCompletion = false;
        positionTracker.reset();
    }

    /**
     * Turns playState into a session PlaybackStateCompat with state code, position, speed, allowed
     * actions, custom actions and the last command. It first saves the position into the track,
     * reading the player when given POSITION_NOT_AVAILABLE, so the reported position comes from
     * mAudioTrack.getPosition(); PLAYING, BUFFERING and PAUSED require a loaded track.
     */
    public final PlaybackStateCompat.Builder getPlaybackStateBuilder(long updatedPosition)
    {
        savePositionToTrack(updatedPosition);
        PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
        boolean isLiveMedia = mAudioPlayer != null && mAudioPlayer.isLiveStream();
        // Live streams get no seek, fast-forward or rewind actions.
        long seekActions = isLiveMedia ? 0L : (PlaybackStateCompat.ACTION_SEEK_TO
                | PlaybackStateCompat.ACTION_FAST_FORWARD
                | PlaybackStateCompat.ACTION_REWIND);
        // Custom actions are only offered in the playing, paused and stopped-with-track states.
        boolean addCustomActions = false;
        switch (getPlaybackState())
        {
            case PLAYING:
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, mAudioTrack.getPosition(), mSpeedFactor,
                        SystemClock.elapsedRealtime())
                        .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                                | PlaybackStateCompat.ACTION_PAUSE
                                | seekActions);
                addCustomActions = true;
                break;
            // Warm-up and error report position 0, and warm-up and buffering offer only stop.
            case WARMING_UP:
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_BUFFERING, 0L, mSpeedFactor,
                        SystemClock.elapsedRealtime());
                playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_STOP);
                break;
            case BUFFERING:
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_BUFFERING, mAudioTrack.getPosition(), mSpeedFactor,
                        SystemClock.elapsedRealtime())
                        .setActions(PlaybackStateCompat.ACTION_STOP);
                break;
            case PAUSED:
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, mAudioTrack.getPosition(), mSpeedFactor,
                        SystemClock.elapsedRealtime())
                        .setActions(seekActions
                                | PlaybackStateCompat.ACTION_PLAY_PAUSE
                                | PlaybackStateCompat.ACTION_PLAY);
                addCustomActions = true;
                break;
            case ERROR:
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_ERROR, 0L, mSpeedFactor,
                        SystemClock.elapsedRealtime())
                        .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                                | PlaybackStateCompat.ACTION_PLAY);
                break;
            // IDLE with a track reports STOPPED at the saved position so controllers can still
            // play or seek it; IDLE without a track offers no actions.
            case IDLE:
                if (mAudioTrack == null)
                {
                    playbackStateBuilder.setState(PlaybackStateCompat.STATE_NONE, 0L, mSpeedFactor,
                            SystemClock.elapsedRealtime());
                    playbackStateBuilder.setActions(0L);
                    break;
                }
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_STOPPED, mAudioTrack.getPosition(), mSpeedFactor,
                        SystemClock.elapsedRealtime())
                        .setActions(seekActions
                                | PlaybackStateCompat.ACTION_PLAY_PAUSE
                                | PlaybackStateCompat.ACTION_PLAY);
                addCustomActions = true;
                break;
            default:
                break;
        }

        if (addCustomActions && !isLiveMedia)
        {
            playbackStateBuilder.addCustomAction(ACTION_SKIP_BACK, getString(R.string.ks_action_skip_back), skipBackSeconds);
            playbackStateBuilder.addCustomAction(ACTION_SKIP_FORWARD, getString(R.string.ks_action_skip_forward), skipForwardSeconds);
            // The speed and next-track actions are left out on devices matched by the manufacturer
            // check.
            if (!isOnePlusDevice())
            {
                playbackStateBuilder.addCustomAction(ACTION_CHANGE_SPEED, getString(R.string.ks_change_speed),
                        getSpeedIconRes(mSpeedFactor));
                playbackStateBuilder.addCustomAction(ACTION_SKIP_TO_NEXT_TRACK, getString(R.string.ks_action_next_track),
                        R.drawable.ks_icon_next_track);
            }
        }
        // Controllers read the last user command from these extras as a Serializable
        // TransportCommand.
        Bundle extras = new Bundle();
        extras.putSerializable(EXTRA_LAST_COMMAND, mLastCommand);
        playbackStateBuilder.setExtras(extras);
        return playbackStateBuilder;
    }

    /**
     * Asks the app to advance the playlist. When the app reports failure, or there is no
     * PlayerApplication, the current track is run to its end with seekToEnd() instead.
     */
    public final void skipToNextPlaylistTrack()
    {
        if (playerApplication != null)
        {
            playerApplication.skipToNextPlaylistTrack(success -> {
                if (!success)
                {
                    DebugLogger.debug(TAG, "Skip to next playlist track failed, seeking to the end of the current track");
                    seekToEnd();
                }
            });
            return;
        }
        DebugLogger.debug(TAG, "Skip to next playlist track failed, no player application");
        seekToEnd();
    }

    /**
     * Completion clears the track: focus is released, the state goes to IDLE (which saves the
     * position), then mAudioTrack becomes null and onAudioTrackChanged() resets chapters, art and
     * tracking.
     */
    @Override
    public void onPlaybackCompleted(AudioPlayerBackend player)
    {
        DebugLogger.debug(TAG, "LAS: onCompletion triggered, state: " + getPlaybackState() + " last command " + mAudioPlayer.getLastCommand());
        // A cast completion that was not cancelled records STOP only when the remote finished or
        // was interrupted, and resets the tracker instead of advancing it; a local completion does
        // a last updatePosition() so the final progress counts.
        if (player instanceof GoogleCastAudioPlayer && !((GoogleCastAudioPlayer) player).isCancelled())
        {
            mLastCommand = ((GoogleCastAudioPlayer) player).isFinishedOrInterrupted() ? TransportCommand.STOP : TransportCommand.NONE;
            positionTracker.reset();
        }
        else
        {
            mLastCommand = TransportCommand.NONE;
            updatePosition();
        }

        abandonAudioFocus();
        setPlayState(PlaybackState.IDLE);
        mAudioTrack = null;
        onAudioTrackChanged();
    }

    /**
     * Picks one of 11 icons covering 0.5 to 3.0 in 0.25 steps after clamping to the app's limits.
     * Example: 1.75 gives (1.75 - 0.5 + 0.0001) / 0.25 = 5.0004, index 5, the 1.75 icon; the
     * 0.0001 keeps float error from truncating to 4. Indexes outside the table are clamped and
     * logged.
     */
    public final int getSpeedIconRes(float speed)
    {
        float baseSpeed = 0.5f;
        float speedStep = 0.25f;
        float minSpeed = getMinSpeed();
        float maxSpeed = getMaxSpeed();
        int[] speedIcons = {R.drawable.ks_icon_speed050,
                R.drawable.ks_icon_speed075,
                R.drawable.ks_icon_speed100,
                R.drawable.ks_icon_speed125,
                R.drawable.ks_icon_speed150,
                R.drawable.ks_icon_speed175,
                R.drawable.ks_icon_speed200,
                R.drawable.ks_icon_speed225,
                R.drawable.ks_icon_speed250,
                R.drawable.ks_icon_speed275,
                R.drawable.ks_icon_speed300};

        // Bounding for safety.
        if (speed < minSpeed)
        {
            speed = minSpeed;
        }
        else if (speed > maxSpeed)
        {
            speed = maxSpeed;
        }

        int index = (int) ((speed - baseSpeed + 0.0001f) / speedStep);
        if (index < 0)
        {
            DebugLogger.error(TAG, "Unable to find an icon for (too small) playback speed: " + speed);
            index = 0;
        }
        else if (index >= speedIcons.length)
        {
            DebugLogger.error(TAG, "Unable to find an icon for (too big) playback speed: " + speed);
            index = speedIcons.length - 1;
        }

        return speedIcons[index];
    }

    /**
     * The track argument must be mAudioTrack: the offset is computed from it but stored in
     * mAudioTrack. The state becomes WARMING_UP before the backend reset, and
     * savePositionToTrack() ignores positions while warming up, so the old player's position
     * cannot overwrite the new offset. Metadata is published before the backend starts, so the
     * notification can show while loading.
     */
    public void startPlaying(Track track)
    {
        if (shouldPreventBluetoothResume())
        {
            return;
        }
        resetProgressTracking();
        mainHandler.removeCallbacks(resumeRetryRunnable);
        mLastCommand = startPaused ? TransportCommand.PAUSE : TransportCommand.PLAY;
        long startOffset = getStartOffset(track);
        DebugLogger.debug(TAG, "computed start offset at: " + startOffset + " for track: " + track.getTitle());
        mAudioTrack.setPosition(startOffset);
        chapterManager.updateCurrentChapter();
        DebugLogger.debug(TAG, "LAS: startPlaying: " + track.getCollectionName() + "/" + track.getTitle() + " at offset: " + startOffset);
        setPlayState(PlaybackState.WARMING_UP);
        mAudioPlayer.reset();
        updateMediaMetadata(mAudioTrack);
        boolean isCasting = castPlayer.isCasting();
        boolean paused = startPaused;
        // Casting skips audio focus and starts the remote paused or playing as requested. Locally,
        // refused focus starts the track paused and records PAUSE, so setPlayState() pauses the
        // player again if it reports PLAYING.
        if (isCasting)
        {
            DebugLogger.debug(TAG, "startPlaying on remote cast service paused (" + paused + ") at position: " + mAudioTrack.getPosition());
            mAudioPlayer.startPlaying(startPaused, mAudioTrack.getPosition());
            return;
        }
        if (paused)
        {
            mAudioPlayer.startPlaying(true, mAudioTrack.getPosition());
            return;
        }
        if (!acquireAudioFocus())
        {
            DebugLogger.debug(TAG, "Couldn't get audio focus, starting paused");
            mLastCommand = TransportCommand.PAUSE;
            mAudioPlayer.startPlaying(true, mAudioTrack.getPosition());
            return;
        }
        mAudioPlayer.startPlaying(false, mAudioTrack.getPosition());
    }

    /**
     * Logs buffering start and end by name and other codes as numbers; returns false in every
     * case.
     */
    @Override
    public boolean onPlayerInfo(AudioPlayerBackend player, int what, int extra)
    {
        String infoTag;
        switch (what)
        {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                infoTag = "MEDIA_INFO_BUFFERING_START";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                infoTag = "MEDIA_INFO_BUFFERING_END";
                break;
            default:
                infoTag = Integer.toString(what);
                break;
        }

        DebugLogger.debug(TAG, "onInfo triggered: " + infoTag + ":" + extra);
        return false;
    }

    /**
     * The foreground notification needs a session with a controller, a session activity, and
     * metadata with a description; each gap is logged and gives false, and any exception while
     * reading counts as no metadata.
     */
    public final boolean hasMediaMetaData()
    {
        try
        {
            MediaSessionCompat session = mMediaSession;
            if (session == null)
            {
                DebugLogger.debug(TAG, "hasMediaMetaData: false because mMediaSession is null");
                return false;
            }
            if (session.getController() == null)
            {
                DebugLogger.debug(TAG, "hasMediaMetaData: false because there is no media session controller");
                return false;
            }
            if (mMediaSession.getController().getSessionActivity() == null)
            {
                DebugLogger.debug(TAG, "hasMediaMetaData: false because session activity has not been set yet!");
                return false;
            }
            if (mMediaSession.getController().getMetadata() == null)
            {
                DebugLogger.debug(TAG, "hasMediaMetaData: false because there is no media metadata");
                return false;
            }
            if (mMediaSession.getController().getMetadata().getDescription() == null)
            {
                DebugLogger.debug(TAG, "hasMediaMetaData: false because there is no description");
                return false;
            }
            return true;
        } catch (Exception ex)
        {
            DebugLogger.error(TAG, "hasMediaMetaData: Error reading media metadata!", ex);
            return false;
        }
    }

    /**
     * Records STOP and schedules a background move that removes the notification even without a
     * track; with a track the player is reset to IDLE, which saves the position and releases
     * focus.
     */
    public void stopPlayback()
    {
        DebugLogger.debug(TAG, "LocalAudioService::stop() was called.");

        mainHandler.removeCallbacks(resumeRetryRunnable);
        mLastCommand = TransportCommand.STOP;
        requestMoveToBackground(false);

        if (mAudioTrack == null)
        {
            return;
        }

        resetPlayer();
    }

    @Override
    public void forceResume()
    {
        if (isPausedOrBuffering())
        {
            // Resume even if audio focus can't be acquired.
            ignoreFocusLoss = true;
            // The finally block restores normal focus handling even if resume() throws.
            try
            {
                resume();
            } finally
            {
                ignoreFocusLoss = false;
            }
        }
    }

    /**
     * Exported because the status broadcast is sent from outside this app.
     */
    public final void registerAndroidAutoStatusReceiver()
    {
        IntentFilter filter = new IntentFilter("com.google.android.gms.car.media.STATUS");
        registerReceiver(androidAutoStatusReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Switches audio player, returns true if changed and UI's should refresh
     */
    public final boolean switchAudioPlayer(boolean useExoPlayer)
    {
        if (localPlayer == null)
        {
            return false;
        }

        // Remember this setting even when castPlayer is active.
        Prefs.putBoolean(this, PREF_USE_EXOPLAYER, useExoPlayer);

        // While casting the preference is saved but the local player is left alone;
        // initDefaultAudioPlayer() applies it the next time it runs.
        if (castPlayer != null && castPlayer.isCasting())
        {
            return false;
        }

        // Rebuilds only when the local type differs from the request. pause() runs first, which
        // records PAUSE and, if playing, saves the state.
        if ((localPlayer instanceof ExoPlayerAudioPlayer) != useExoPlayer)
        {
            DebugLogger.debug(TAG, "Reset audio player, useExoPlayer=" + useExoPlayer);
            pause();

            // Disconnect listeners, release the player, and create a new one.
            mAudioPlayer.setErrorListener(null);
            mAudioPlayer.setInfoListener(null);
            mAudioPlayer.setCompletionListener(null);
            mAudioPlayer.setTimeoutListener(null, 0L);
            mAudioPlayer.release();
            mAudioPlayer = null;

            // initDefaultAudioPlayer() reads the preference written above, so the new backend
            // matches useExoPlayer; boost and trim are set again because they belong to the
            // backend.
            initDefaultAudioPlayer();
            setPlayerAndState(localPlayer, PlaybackState.IDLE);

            mAudioPlayer.setVolumeBoost(volumeBoostEnabled);
            mAudioPlayer.setTrimSilence(trimSilenceEnabled);
            return true;
        }

        return false;
    }

    @Override
    public long getPosition()
    {
        return mAudioPlayer.getCurrentPosition();
    }

    /**
     * When a backend reports disconnection, the local player becomes active again: an unfinished
     * track restarts paused at its saved position, and a finished or absent track leaves the
     * service IDLE.
     */
    @Override
    public void onPlayerDisconnected(AudioPlayerBackend player)
    {
        DebugLogger.debug(TAG, "onPlayerDisconnected mAudioTrack: " + mAudioTrack);
        if (mAudioTrack != null)
        {
            DebugLogger.debug(TAG, "onPlayerDisconnected isTrackFinished: " + isTrackFinished() + " position: "
                    + mAudioTrack.getPosition() + " duration: " + mAudioTrack.getDuration());
        }

        if (mAudioTrack != null && !isTrackFinished())
        {
            DebugLogger.debug(TAG, "onPlayerDisconnected: restart as paused");
            setPlayerAndState(localPlayer, PlaybackState.WARMING_UP);
            startPaused = true;
            startPlaying(mAudioTrack);
            return;
        }
        DebugLogger.debug(TAG, "onPlayerDisconnected: switch to IDLE");
        setPlayerAndState(localPlayer, PlaybackState.IDLE);
    }

    /**
     * Builds the local backend from the stored preference (MediaPlayer by default) and registers
     * this service as its listener; it does not make it active, so both callers follow with
     * setPlayerAndState().
     */
    public final void initDefaultAudioPlayer()
    {
        if (Prefs.getBoolean(this, PREF_USE_EXOPLAYER, false))
        {
            DebugLogger.debug(TAG, "initDefaultAudioPlayer: use ExoPlayer");
            localPlayer = ExoPlayerAudioPlayer.create(this, this);
        } else
        {
            DebugLogger.debug(TAG, "initDefaultAudioPlayer: use MediaPlayer");
            localPlayer = MediaPlayerAudioPlayer.createPlayer(this, this);
        }

        localPlayer.setCompletionListener(this);
        localPlayer.setErrorListener(this);
        localPlayer.setInfoListener(this);
    }

    /**
     * Warns on a jump straight from IDLE to PLAYING. A stored value that is not a PlaybackState
     * name makes valueOf() throw, and that exception is swallowed.
     */
    public final void logPlayStateChange(PlaybackState newState)
    {
        try
        {
            PlaybackState previousState = PlaybackState.valueOf(
                    Prefs.getString(this, KEY_LAST_PLAY_STATE, "UNKNOWN"));
            if (newState == PlaybackState.PLAYING && previousState == PlaybackState.IDLE)
            {
                DebugLogger.warn(TAG, "Unexpected playstate change: IDLE -> PLAYING");
            }
        } catch (Exception ex)
        {
            // NOP
        }
    }

    @Override
    public void onPlayerConnected(AudioPlayerBackend player, boolean alreadyPlaying)
    {
        // Switches player and, unless it is already playing, restarts the current track playing.
        mainHandler.removeCallbacks(resumeRetryRunnable);
        // The pending focus retry was removed above so it cannot resume the previous backend;
        // setPlayer() then resets seek and tracker state.
        setPlayer(player);
        if (mAudioTrack != null && !alreadyPlaying)
        {
            startPaused = false;
            startPlaying(mAudioTrack);
        }
    }

    /**
     * @param newIntent The intent which was used to start playback.
     * @return true if we have a new audio track to play from this intent
     */
    public final boolean initFromIntent(Intent newIntent)
    {
        Bundle intentData = newIntent.getExtras();
        String intentAction = newIntent.getAction();
        boolean result;

        if (mAudioTrack != null)
        {
            DebugLogger.debug(TAG, "initFromIntent, existing mAudioTrack is not null and contains: " + mAudioTrack.getTitle());
        }

        // An intent without extras changes nothing, not even the start-paused flag.
        if (intentData == null)
        {
            return false;
        }

        try
        {
            // Read inside try because reading a Bundle can throw when its parceled contents are
            // malformed.
            startPaused = intentData.getBoolean(EXTRA_START_PAUSED, false);
        }
        catch (Exception ex)
        {
            DebugLogger.error(TAG, "Error reading EXTRA_START_PAUSED", ex);
            startPaused = false;
        }

        DebugLogger.debug(TAG, "mStartPaused is: " + startPaused);

        if (intentData.containsKey(EXTRA_AUDIO_TRACK))
        {
            Track newTrack = (Track) intentData.getParcelable(EXTRA_AUDIO_TRACK);
            if (newTrack == null)
            {
                DebugLogger.error(TAG, "Failure loading audio track from Intent");
                return false;
            }

            // A media-button intent never swaps tracks while a session is active; if its guid
            // differs, the notification that sent it is out of date and is rebuilt.
            if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction) && mAudioTrack != null && !isIdleOrErrorOrUnknown())
            {
                if (!newTrack.getGuid().equals(mAudioTrack.getGuid()))
                {
                    DebugLogger.error(TAG, "notification in-consistenty detected, forcing a notification update");
                    updateNotification();
                }
                return false;
            }

            // The same guid keeps the existing Track object, with its live position, and reports
            // no change.
            if (mAudioTrack != null && mAudioTrack.getGuid().equals(newTrack.getGuid()))
            {
                result = false;
            }
            else
            {
                // A different track: on a start command the old track's position is saved first,
                // then the new track replaces it and its intent becomes startIntent for a later
                // resume().
                resetBluetoothDetection();
                boolean startedPlay = ACTION_START_PLAYING.equals(intentAction);
                if (startedPlay && mAudioTrack != null)
                {
                    // Force a position save before changing tracks
                    savePositionToTrack(POSITION_NOT_AVAILABLE);
                    setPlayState(PlaybackState.WARMING_UP);
                }
                mAudioTrack = newTrack;

                if (startedPlay)
                {
                    setPlayState(PlaybackState.WARMING_UP);
                }
                startIntent = newIntent;
                DebugLogger.debug(TAG, "setting new mAudioTrack from parcelable from the intent payload: " + mAudioTrack.getTitle());

                result = true;
            }

            // With both the start-paused and force-position flags, the intent's position overrides
            // the kept track's position, even when the guid matched.
            boolean forcePositionUpdate = intentData.getBoolean("extra_force_position_update", false);
            if (startPaused && forcePositionUpdate)
            {
                long position = newTrack.getPosition();
                DebugLogger.debug(TAG, "force position is true, updating position to " + position);
                mAudioTrack.setPosition(position);
            }

            if (mAudioTrack == null)
            {
                DebugLogger.error(TAG, "Intent contains no AudioTrack?");
                return false;
            }

            DebugLogger.debug(TAG, "updating audio track data (from intent payload) to: " + mAudioTrack.getTitle());
        } else
        {
            DebugLogger.debug(TAG, "No audio track found in the intent data");
            result = false;
        }

        // Speed precedence: the intent's extra, then the app's start speed for the track;
        // otherwise the backend speed stays as it is. This runs even when the track did not
        // change.
        if (intentData.containsKey(EXTRA_SPEED))
        {
            float newSpeedFactor = intentData.getFloat(EXTRA_SPEED);
            mAudioPlayer.setSpeed(newSpeedFactor);
            DebugLogger.debug(TAG, "Applying speed from intent: " + newSpeedFactor);
        }
        else if (playerApplication != null && mAudioTrack != null)
        {
            float newSpeedFactor = playerApplication.getStartSpeed(mAudioTrack);
            mAudioPlayer.setSpeed(newSpeedFactor);
            DebugLogger.debug(TAG, "Applying speed from playerApplication: " + newSpeedFactor);
        }
        else
        {
            DebugLogger.debug(TAG, "Unable to detect default playback speed, track: " + mAudioTrack);
        }

        // Boost and trim fall back to false when their extras are absent, so every intent with
        // extras sets them again; the skip steps keep their old values when absent.
        if (intentData.containsKey(EXTRA_VOLUME_BOOST))
        {
            volumeBoostEnabled = intentData.getBoolean(EXTRA_VOLUME_BOOST);
        } else
        {
            volumeBoostEnabled = false;
        }
        mAudioPlayer.setVolumeBoost(volumeBoostEnabled);

        if (intentData.containsKey(EXTRA_TRIM_SILENCE))
        {
            trimSilenceEnabled = intentData.getBoolean(EXTRA_TRIM_SILENCE);
        } else
        {
            trimSilenceEnabled = false;
        }
        mAudioPlayer.setTrimSilence(trimSilenceEnabled);

        if (intentData.containsKey(EXTRA_SKIP_BACK_STEP))
        {
            skipBackStep = intentData.getInt(EXTRA_SKIP_BACK_STEP);
        }

        if (intentData.containsKey(EXTRA_SKIP_FORWARD_STEP))
        {
            skipForwardStep = intentData.getInt(EXTRA_SKIP_FORWARD_STEP);
        }

        return result;
    }

    /**
     * Called for every non-active state and from onDestroy(). Unregistering a receiver that is not
     * registered throws, and that exception is swallowed, leaving receiverRegistered unchanged.
     */
    public final void unregisterBecomingNoisyReceiver()
    {
        try
        {
            unregisterReceiver(becomingNoisyReceiver);
            receiverRegistered = false;
        } catch (Exception ignored)
        {
            // NOP, the receiver may not be registered.
        }
    }

    @Override
    public boolean isPlaying()
    {
        return getPlaybackState() == PlaybackState.PLAYING;
    }

    @Override
    public PlaybackState getPlaybackState()
    {
        return playState;
    }

    /**
     * Initializes the audio track from the intent, or from the prefs when the service has none.
     *
     * @param intent - we may have a new audio track and position on this intent
     */
    public final void initAudioTrack(Intent intent)
    {
        // forceRefresh starts as "the intent brought a new track".
        boolean forceRefresh = intent != null ? initFromIntent(intent) : false;

        // With no track in memory the last saved one is restored together with its saved speed,
        // and that always counts as a change.
        if (mAudioTrack == null)
        {
            mAudioTrack = loadTrackFromPrefs();

            if (mAudioTrack == null)
            {
                DebugLogger.error(TAG, "AudioTrack missing: " + this);
                resetArtwork();
                return;
            }

            DebugLogger.debug(TAG, "mAudioTrack not found, loaded from prefs: " + mAudioTrack.getTitle() + ": " + this);
            updateSessionContentIntent();
            updateMediaMetadata(mAudioTrack);
            float playbackSpeed = Prefs.getFloat(this, "pas_audio_track_speed", 1.0f);
            setPlaybackSpeed(playbackSpeed);
            DebugLogger.debug(TAG, "Applying speed from prefs: " + playbackSpeed);
            forceRefresh = true;
        }
        else
        {
            updateSessionContentIntent();

            // A track delivered by the intent is saved right away, so a new service instance can
            // find it.
            if (intent != null && intent.hasExtra(EXTRA_AUDIO_TRACK))
            {
                saveAudioTrackToPrefs(mAudioTrack);
            }
        }

        if (mAudioTrack != null)
        {
            // A changed track gets the full refresh of chapters, art, metadata and notification;
            // an unchanged one only loads art if none is loaded yet.
            if (forceRefresh)
            {
                onAudioTrackChanged();
                return;
            }

            if (artworkTarget.getBitmap() == null && !TextUtils.isEmpty(mAudioTrack.getTrackArtUri()))
            {
                loadArtworkBitmap();
            }
        }
    }

    /**
     * Publishes the track to the session. A current chapter's title is appended to the track
     * title, and its image replaces the art when loaded. Example: title "Episode 12" with chapter
     * "Intro" gives "Episode 12 - Intro", while KEY_MEDIA_TITLE_ORIG keeps "Episode 12"; an empty
     * track title becomes just "Intro".
     */
    public final void updateMediaMetadata(Track audioTrack)
    {
        if (mAudioTrack == null)
        {
            return;
        }

        MediaMetadataCompat.Builder metaDataBuilder = new MediaMetadataCompat.Builder();
        String artString = audioTrack.getTrackArtUri();
        Bitmap bitmap = artworkTarget.getBitmap();

        AudioTrackChapter updatedChapter = chapterManager.getCurrentChapter();
        // Chapter art is used only when both the chapter image URL and the tracker's bitmap exist,
        // so the URI and the bitmap describe the same picture.
        if (updatedChapter != null && updatedChapter.getImg() != null && chapterManager.getImage() != null)
        {
            artString = updatedChapter.getImg();
            bitmap = chapterManager.getImage();
        }

        String title = audioTrack.getTitle();
        if (updatedChapter != null && !TextUtils.isEmpty(updatedChapter.getTitle()))
        {
            if (TextUtils.isEmpty(title))
            {
                title = updatedChapter.getTitle();
            } else
            {
                title = title + " - " + updatedChapter.getTitle();
            }
        }

        MediaFile mediaFile = audioTrack.getMediaFor(this, Track.TrackSource.PLAYING);
        metaDataBuilder
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, audioTrack.getDuration())
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, audioTrack.getGuid())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(KEY_MEDIA_TITLE_ORIG, audioTrack.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, audioTrack.getCollectionName())
                .putString(KEY_MEDIA_TYPE, mediaFile.getMimeType())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, artString)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, mediaFile.getUrl())
                .putString("metadata_collection_id", audioTrack.getCollectionId())
                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, artString)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);

        // The live flag and video size come from the backend active at call time.
        metaDataBuilder.putLong(KEY_IS_LIVE, mAudioPlayer != null && mAudioPlayer.isLiveStream() ? 1L : 0L);

        if (mAudioPlayer instanceof VideoPlayer)
        {
            VideoPlayer videoPlayer = (VideoPlayer) mAudioPlayer;
            metaDataBuilder.putLong(KEY_VIDEO_WIDTH, videoPlayer.getVideoWidth());
            metaDataBuilder.putLong(KEY_VIDEO_HEIGHT, videoPlayer.getVideoHeight());
        }

        mMediaSession.setMetadata(metaDataBuilder.build());
    }

    /**
     * Saves the current position into the track when the cast session changes.
     */
    @Override
    public void onCastSessionChanged(CastSession session)
    {
        savePositionToTrack(POSITION_NOT_AVAILABLE);
    }

    /**
     * Creates the session only once and gives its token to the browser service; later calls do
     * nothing.
     */
    public void initMediaSession()
    {
        if (mMediaSession == null)
        {
            mMediaSession = new MediaSessionCompat(this, TAG);

            // Handle callbacks from media controllers
            mMediaSession.setCallback(new MediaSessionCompat.Callback()
            {
                @Override
                public void onCommand(String command, Bundle commandBundle, ResultReceiver resultReceiver)
                {
                    DebugLogger.debug(TAG, "LAS: MediaSessionCallback: onCommand: " + command);

                    // Settings commands update both the field and the backend. Skip-step changes
                    // also rebuild the notification because its button intents carry the steps,
                    // defaulting to 10 and 30 s when the bundle lacks them.
                    if (COMMAND_SKIP_TO_END.equals(command))
                    {
                        skipToNextPlaylistTrack();
                    }
                    else if (COMMAND_REFRESH_PLAYSTATE.equals(command))
                    {
                        refreshPlayState();
                    }
                    else if (COMMAND_STOP.equals(command))
                    {
                        stopPlayback();
                    }
                    else if (COMMAND_SET_SPEED.equals(command))
                    {
                        applySpeedFromBundle(commandBundle);
                    }
                    else if (COMMAND_SET_VOLUME_BOOST.equals(command))
                    {
                        volumeBoostEnabled = commandBundle.getBoolean(EXTRA_VOLUME_BOOST);
                        mAudioPlayer.setVolumeBoost(volumeBoostEnabled);
                    }
                    else if (COMMAND_SET_TRIM_SILENCE.equals(command))
                    {
                        trimSilenceEnabled = commandBundle.getBoolean(EXTRA_TRIM_SILENCE);
                        mAudioPlayer.setTrimSilence(trimSilenceEnabled);
                    }
                    else if (COMMAND_SET_SKIP_BACK_STEP.equals(command))
                    {
                        skipBackStep = commandBundle.getInt(EXTRA_SKIP_BACK_STEP, 10);
                        updateNotification();
                    }
                    else if (COMMAND_SET_SKIP_FORWARD_STEP.equals(command))
                    {
                        skipForwardStep = commandBundle.getInt(EXTRA_SKIP_FORWARD_STEP, 30);
                        updateNotification();
                    }
                }

                @Override
                public void onCustomAction(String action, Bundle bundle)
                {
                    DebugLogger.debug(TAG, "LAS: MediaSessionCallback: onCustomAction");
                    // Mirrors the custom actions advertised by getPlaybackStateBuilder(). The
                    // speed action cycles through getNextPlaybackSpeed() and republishes the state
                    // so the speed icon follows.
                    if (ACTION_SKIP_BACK.equals(action))
                    {
                        seekBack();
                    }
                    else if (ACTION_SKIP_FORWARD.equals(action))
                    {
                        seekForward();
                    }
                    else if (ACTION_CHANGE_SPEED.equals(action))
                    {
                        float speed = getNextPlaybackSpeed();
                        DebugLogger.debug(TAG, "Media action: setting play speed to " + speed);
                        setPlaybackSpeed(speed);
                        updatePlaybackState();
                    }
                    else if (ACTION_SKIP_TO_NEXT_TRACK.equals(action))
                    {
                        DebugLogger.debug(TAG, "Media action: skip to next track");
                        skipToNextPlaylistTrack();
                    }
                }

                @Override
                public void onFastForward()
                {
                    DebugLogger.debug(TAG, "LAS: MediaSessionCallback: onFastForward");
                    seekForward();
                }

                // Handles the key here and returns true, so the default compat handling runs for
                // none of these events. False is returned only when the intent has no extras at
                // all.
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent)
                {
                    if (mediaButtonEvent.getExtras() == null)
                    {
                        DebugLogger.error(TAG, "mediaButtonEvent with no payload!");
                        return false;
                    }
                    KeyEvent keyEventObject = (KeyEvent) mediaButtonEvent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                    if (keyEventObject == null)
                    {
                        return true;
                    }
                    // Only ACTION_DOWN is handled, ACTION_UP is ignored.
                    if (keyEventObject.getAction() == KeyEvent.ACTION_UP)
                    {
                        return true;
                    }

                    int keyCode = keyEventObject.getKeyCode();

                    if (mediaKeyNames.get(keyCode) != null)
                    {
                        DebugLogger.debug(TAG, "LAS: received media button press: " + mediaKeyNames.get(keyCode));
                    } else
                    {
                        DebugLogger.debug(TAG, "LAS: received media button press: " + keyCode);
                    }
                    DebugLogger.debug(TAG, "LAS: playstate is: " + getPlaybackState());
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            stopPlayback();
                            break;

                        // Toggle keys: PAUSED, IDLE and ERROR resume, PLAYING pauses, and warm-up
                        // or buffering ignore the press.
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            if (getPlaybackState() == PlaybackState.PAUSED || getPlaybackState() == PlaybackState.IDLE
                                    || getPlaybackState() == PlaybackState.ERROR)
                            {
                                resume();
                            }
                            else if (getPlaybackState() == PlaybackState.PLAYING)
                            {
                                pause();
                            }
                            break;

                        // Next and previous keys seek by the configured steps rather than changing
                        // tracks.
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            seekForward();
                            break;

                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                            seekBack();
                            break;

                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            if (getPlaybackState() == PlaybackState.PAUSED || getPlaybackState() == PlaybackState.IDLE
                                    || getPlaybackState() == PlaybackState.ERROR)
                            {
                                resume();
                            }
                            break;

                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            pause();
                            break;

                        default:
                            break;
                    }

                    return true;
                }

                @Override
                public void onPause()
                {
                    DebugLogger.debug(TAG, "LAS: MediaSessionCallback: onPause");
                    pause();
                }

                @Override
                public void onPlay()
                {
                    DebugLogger.debug(TAG, "LAS: MediaSessionCallback: onPlay");
                    resume();
                }

                // Media ids are not resolved here; they are passed on to the play-command
                // receiver.
                @Override
                public void onPlayFromMediaId(String mediaId, Bundle extras)
                {
                    DebugLogger.debug(TAG, "LAS: MediaSessionCallback: onPlayFromMediaId");
                    sendPlayCommand(mediaId);
                }

                @Override
                public void onPlayFromSearch(String query, Bundle extras)
                {
                    DebugLogger.debug(TAG, "LAS: MediaSessionCallback: onPlayFromSearch /w query :" + query + ":");
                    // An empty query resumes only from PAUSED; any other query is sent to the
                    // browse class by local broadcast.
                    if (TextUtils.isEmpty(query))
                    {
                        DebugLogger.debug(TAG, "Empty search query received, will resume if possible");
                        if (getPlaybackState() == PlaybackState.PAUSED)
                        {
                            resume();
                        }
                        return;
                    }
                    sendSearchBroadcast(query);
                }

                @Override
                public void onPlayFromUri(Uri uri, Bundle extras)
                {
                    DebugLogger.debug(TAG, "LAS: MediaSessionCallback: onPlayFromUri");
                }

                @Override
                public void onRewind()
                {
                    DebugLogger.debug(TAG, "LAS: MediaSessionCallback: onRewind");
                    seekBack();
                }

                @Override
                public void onSeekTo(long pos)
                {
                    DebugLogger.debug(TAG, "LAS: MediaSessionCallback: onSeekTo");
                    seekTo(pos);
                }

                @Override
                public void onSetRating(RatingCompat rating)
                {
                    DebugLogger.debug(TAG, "LAS: MediaSessionCallback: onSetRating");
                }

                @Override
                public void onSkipToNext()
                {
                    DebugLogger.debug(TAG, "LAS: MediaSessionCallback: onSkipToNext");
                    seekForward();
                }

                @Override
                public void onSkipToPrevious()
                {
                    DebugLogger.debug(TAG, "LAS: MediaSessionCallback: onSkipToPrevious");
                    seekBack();
                }

                @Override
                public void onSkipToQueueItem(long id)
                {
                    DebugLogger.debug(TAG, "LAS: MediaSessionCallback: onSkipToQueueItem");
                }

                // Stop requests from controllers are ignored while casting, leaving the remote
                // playback running.
                @Override
                public void onStop()
                {
                    if (isCasting())
                    {
                        DebugLogger.debug(TAG, "LAS: MediaSessionCallback: ignoring onStop in remote mode");
                        return;
                    }
                    DebugLogger.debug(TAG, "LAS: MediaSessionCallback: onStop");
                    stopPlayback();
                }
            });
            setSessionToken(mMediaSession.getSessionToken());
        }
    }

    /**
     * Does nothing without metadata. Otherwise it reposts the media notification under
     * NOTIFICATION_ID when not casting, swallowing a SecurityException, and refreshes widgets.
     */
    public final void updateNotification()
    {
        if (!hasMediaMetaData())
        {
            return;
        }

        if (!castPlayer.isCasting())
        {
            try
            {
                notificationManager.notify(NOTIFICATION_ID, buildForegroundNotification());
            } catch (SecurityException se)
            {
                // Occurs if the user has turned off notifications for this app.
                DebugLogger.error(TAG, "Error updating notification!", se);
            }
        }

        updateAppWidgets();
    }

    @Override
    public void onAudioFocusLost()
    {
        // Ignore in cast mode, not to disturb the remote playback.
        if (!mAudioPlayer.isCasting())
        {
            pause();
        }
    }

    /**
     * WARMING_UP counts as buffering wherever this helper is used, so getTrackDuration() returns 0
     * in both.
     */
    public boolean isBuffering()
    {
        return getPlaybackState() == PlaybackState.BUFFERING || getPlaybackState() == PlaybackState.WARMING_UP;
    }

    /**
     * Unlike refreshPlayState(), it also saves the track to preferences; setPlayState() ends with
     * it, so every state change persists the track.
     */
    public final void updatePlaybackState()
    {
        PlaybackStateCompat state = getPlaybackStateBuilder().build();
        mMediaSession.setPlaybackState(state);
        if (mAudioTrack != null)
        {
            saveAudioTrackToPrefs(mAudioTrack);
        }
    }

    /**
     * Central state transition; UNKNOWN and calls before a player exists are ignored, and the
     * current state again does nothing. A real change runs, in order: position flush, state write,
     * progress tracking, duration capture, position save, noisy receiver, session active flag,
     * notification, foreground or background move, wake locks, focus release, chapter update and
     * session state.
     */
    @Override
    public void setPlayState(PlaybackState playState)
    {
        if (playState == PlaybackState.UNKNOWN || mAudioPlayer == null)
        {
            return;
        }

        boolean reversePlaystate = false;

        // isCasting() is true only for a remote player, so this check against the last user command
        // applies to local playback only.
        if (!isCasting())
        {
            // Local only: a PLAYING report after the user paused is paused again and recorded as
            // PAUSED, and a PAUSED report after the user asked to play is applied and then
            // answered with resume() at the end.
            if (playState == PlaybackState.PLAYING && mLastCommand == TransportCommand.PAUSE)
            {
                DebugLogger.debug(TAG, "setPlayState(PLAYING) called when mLastCommand is PAUSE - pausing the player");
                mAudioPlayer.pause();
                playState = PlaybackState.PAUSED;
            } else if (playState == PlaybackState.PAUSED && mLastCommand == TransportCommand.PLAY)
            {
                reversePlaystate = true;
            }
        }

        if (this.playState != playState)
        {
            long currentPosition = mAudioPlayer.getCurrentPosition();
            DebugLogger.debug(TAG, "AudioService (" + this + "): mPlayState changing from " + this.playState + " to " + playState
                    + " at offset " + currentPosition);
            updatePosition();
            this.playState = playState;
            // Entering local PLAYING does not touch progress tracking here; leaving PLAYING, or
            // any cast transition, switches tracking to match the new state.
            if (playState != PlaybackState.PLAYING || mAudioPlayer instanceof GoogleCastAudioPlayer)
            {
                setProgressTracking(playState == PlaybackState.PLAYING);
            }
            logPlayStateChange(this.playState);

            // Now that we know the duration of this track, update the duration in the audio track
            if (mAudioTrack != null && this.playState == PlaybackState.PLAYING && getTrackDuration() != 0L)
            {
                mAudioTrack.setDuration(getTrackDuration());
                updateMediaMetadata(mAudioTrack);
            }

            // Saves the position read before the change; savePositionToTrack() ignores it during
            // WARMING_UP, so a start offset is not overwritten.
            if (mAudioPlayer.isInitialized())
            {
                savePositionToTrack(currentPosition);
            }

            switch (this.playState)
            {
                case PLAYING:
                case WARMING_UP:
                case BUFFERING:
                    registerBecomingNoisyReceiver();
                    break;

                case PAUSED:
                case ERROR:
                case IDLE:
                case UNKNOWN:
                    unregisterBecomingNoisyReceiver();
                    break;

                default:
                    break;
            }

            switch (this.playState)
            {
                case PLAYING:
                case WARMING_UP:
                case BUFFERING:
                case PAUSED:
                    mMediaSession.setActive(true);
                    break;

                case ERROR:
                case IDLE:
                case UNKNOWN:
                    mMediaSession.setActive(false);
                    break;

                default:
                    break;
            }

            updateNotification();

            // Playing or buffering pulls the service into the foreground when not casting. PAUSED
            // schedules a background move that keeps the notification; ERROR, IDLE and UNKNOWN
            // schedule one that removes it; WARMING_UP changes neither.
            switch (this.playState)
            {
                case PLAYING:
                case BUFFERING:
                    if (!castPlayer.isCasting())
                    {
                        moveToForeground();
                    }
                    break;

                case PAUSED:
                    requestMoveToBackground(true);
                    break;

                case ERROR:
                case IDLE:
                case UNKNOWN:
                    requestMoveToBackground(false);
                    break;

                default:
                    break;
            }

            // Casting holds no local locks; locally they are held in PLAYING, WARMING_UP and
            // BUFFERING and released in every other state.
            if (castPlayer.isCasting())
            {
                releaseWakeLocks();
            } else
            {
                switch (this.playState)
                {
                    case PLAYING:
                    case WARMING_UP:
                    case BUFFERING:
                        acquireWakeLocks();
                        break;

                    case PAUSED:
                    case ERROR:
                    case IDLE:
                    case UNKNOWN:
                        releaseWakeLocks();
                        break;

                    default:
                        break;
                }
            }

            // PAUSED keeps audio focus; only ERROR, IDLE and UNKNOWN give it up.
            switch (this.playState)
            {
                case ERROR:
                case IDLE:
                case UNKNOWN:
                    abandonAudioFocus();
                    break;

                default:
                    break;
            }

            if (this.playState == PlaybackState.PLAYING)
            {
                chapterManager.updateCurrentChapter();
            }

            updatePlaybackState();
            // resume() runs after the state is fully applied, so its own setPlayState(PLAYING)
            // sees PAUSED as the previous state.
            if (reversePlaystate)
            {
                DebugLogger.debug(TAG, "setPlayState(PAUSED) called when mLastCommand is PLAY - calling resume()");
                resume();
            }
        }
    }

    public final boolean isIdleOrErrorOrUnknown()
    {
        return getPlaybackState() == PlaybackState.IDLE || getPlaybackState() == PlaybackState.ERROR
                || getPlaybackState() == PlaybackState.UNKNOWN;
    }

    /**
     * Applies speed to the backend only; mSpeedFactor is written by setSpeedFactor().
     */
    public final void setPlaybackSpeed(float speedFactor)
    {
        mAudioPlayer.setSpeed(speedFactor);
        updateNotification();
    }

    /**
     * Skipped while casting or without metadata; moveToForeground() also returns early when
     * already in the foreground.
     */
    @Override
    public void moveToForegroundIfNeeded()
    {
        if (hasMediaMetaData() && !castPlayer.isCasting())
        {
            moveToForeground();
        }
    }

    /**
     * Case-insensitive substring match on Build.MANUFACTURER; Locale.ROOT keeps the lowercase
     * conversion independent of the device language.
     */
    public final boolean isOnePlusDevice()
    {
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer))
        {
            return false;
        }
        return manufacturer.toLowerCase(Locale.ROOT).contains("oneplus");
    }

    /**
     * A negative argument means "read the player", and a player position of 0 or less counts as
     * unavailable, so a reset player cannot wipe a saved offset. Nothing is written while
     * WARMING_UP. Example: -1 with the player at 42,000 stores 42,000; -1 with the player at 0
     * stores nothing.
     */
    public final void savePositionToTrack(long position)
    {
        if (mAudioTrack != null)
        {
            // See if we have a reasonable offset to save to our track.
            if (position < 0L && mAudioPlayer.isInitialized())
            {
                position = getPosition();
                if (position <= 0L)
                {
                    position = POSITION_NOT_AVAILABLE;
                }
            }

            if (position != POSITION_NOT_AVAILABLE && getPlaybackState() != PlaybackState.WARMING_UP)
            {
                mAudioTrack.setPosition(position);
            }
        }
    }

    /**
     * Chapters from outside are accepted only while the tracker has none, so the first non-empty
     * list wins for the current track.
     */
    @Override
    public void onChaptersLoaded(List chapters)
    {
        if (chapters != null && !chapters.isEmpty() && chapterManager.hasNoChapters())
        {
            chapterManager.setChapters(getApplicationContext(), chapters);
            sendChaptersLoadedBroadcast();
        }
    }

    public boolean isPaused()
    {
        return getPlaybackState() == PlaybackState.PAUSED;
    }

    /**
     * Sends a standard widget update to the manifest-declared provider with all its widget ids.
     * State and track extras are added only with a loaded track, and building the state also saves
     * the position into the track.
     */
    public void updateAppWidgets()
    {
        if (widgetProviderClassName == null)
        {
            return;
        }

        ComponentName widgetProviderComponent = new ComponentName(this, widgetProviderClassName);
        int[] appWidgetIds = AppWidgetManager.getInstance(this).getAppWidgetIds(widgetProviderComponent);

        Intent broadCast = new Intent();
        broadCast.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        broadCast.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        if (mAudioTrack != null)
        {
            broadCast.putExtra("extra_playback_state_compat", getPlaybackStateBuilder().build());
            broadCast.putExtra(EXTRA_AUDIO_TRACK, (Parcelable) mAudioTrack);
        }

        broadCast.setComponent(widgetProviderComponent);
        sendBroadcast(broadCast);
    }

    /**
     * Setup order: the application hook, broadcast receivers, logging, focus and notification
     * managers, then manifest meta-data. A missing browse class or zero skip value throws a
     * RuntimeException, while an unknown package is reported through SoftAssertions and returns
     * early, before the session and players are created.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        if (getApplication() instanceof PlayerApplication)
        {
            playerApplication = (PlayerApplication) getApplication();
            playerApplication.onServiceCreated(this);
        }

        SurfaceManager.getInstance().addListener(this);

        LocalBroadcastManager.getInstance(this).registerReceiver(browseResultsReceiver,
                new IntentFilter(ACTION_BROWSE_RESULTS));

        LocalBroadcastManager.getInstance(this).registerReceiver(positionUpdateReceiver,
                new IntentFilter(ACTION_UPDATE_POSITION_IF_PAUSED));

        DebugLogger.initialize(this);
        DebugLogger.debug(TAG, "AudioService (" + this + ") is starting up!");

        audioFocusManager = new AudioFocusManager((AudioManager) getSystemService(Context.AUDIO_SERVICE), this);
        notificationManager = NotificationManagerCompat.from(this);
        mSmallIconRes = R.drawable.ks_icon_notification;
        largeIconRes = R.drawable.ks_icon_notification_error;

        try
        {
            mediaBrowseClassName = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString(META_MEDIA_BROWSE_REQUEST_CLASS_NAME);
            if (TextUtils.isEmpty(mediaBrowseClassName))
            {
                throw new RuntimeException(META_MEDIA_BROWSE_REQUEST_CLASS_NAME + " must be defined in your application Manifest!");
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            SoftAssertions.fail(META_MEDIA_BROWSE_REQUEST_CLASS_NAME + " must be defined in your application Manifest!");
            return;
        }

        try
        {
            playCommandClassName = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString(META_MEDIA_PLAY_COMMAND_CLASS_NAME);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            DebugLogger.debug(TAG, "This app does not support play commands: " + this);
        }

        try
        {
            skipForwardSeconds = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getInt(META_SKIP_FORWARD);
            skipBackSeconds = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getInt(META_SKIP_BACK);
            // getInt() returns 0 for a missing key, so 0 counts as not configured.
            if (skipBackSeconds == 0 || skipForwardSeconds == 0)
            {
                throw new RuntimeException(META_SKIP_FORWARD + " AND " + META_SKIP_BACK + " must be found in your project Manifest");
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            SoftAssertions.fail(META_SKIP_FORWARD + " AND " + META_SKIP_BACK + " must be found in your project Manifest");
            return;
        }

        try
        {
            widgetProviderClassName = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString(META_WIDGET_PROVIDER);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            DebugLogger.i(TAG, "No WidgetProvider defined in the manifest");
        }

        // Target of the content and test-episode PendingIntents.
        mActivityComponent = new ComponentName(getString(R.string.ks_activity_package_name), getString(R.string.ks_activity_class_name));
        registerAndroidAutoStatusReceiver();
        initMediaSession();

        // The local player becomes active in IDLE; the cast backend is created, wired to this
        // service and prepared, but is not made active here.
        initDefaultAudioPlayer();
        setPlayerAndState(localPlayer, PlaybackState.IDLE);

        castPlayer = new GoogleCastAudioPlayer(this, this);
        castPlayer.setCompletionListener(this);
        castPlayer.setErrorListener(this);
        castPlayer.setInfoListener(this);
        castPlayer.prepare();

        registerReceiver(musicCommandReceiver,
                new IntentFilter("com.android.music.musicservicecommand"), Context.RECEIVER_EXPORTED);
        registerReceiver(notificationDeletedReceiver,
                new IntentFilter(ACTION_DELETE_MEDIA_NOTIFICATION), Context.RECEIVER_EXPORTED);

        createNotificationChannel();
        // Below API 31 the service enters the foreground at once with the empty notification; from
        // API 31 it waits for a start command.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
        {
            moveToForegroundEmpty();
        }
        updateAppWidgets();

        // Cancelled by the first onStartCommand(); otherwise noStartTimeoutRunnable schedules the
        // move to the background.
        mainHandler.postDelayed(noStartTimeoutRunnable, 15000L);
    }

    /**
     * Detaches the session callback before releasing the session, saves the track, unregisters
     * every receiver, clears all handler callbacks, then drops the track, art and chapters.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        DebugLogger.debug(TAG, "AudioService onDestroy: " + this);
        SurfaceManager.getInstance().removeListener(this);
        cancelBackgroundMove();
        audioFocusManager.releaseAudioFocus();
        releasePlayers();
        MediaSessionCompat session = mMediaSession;
        if (session != null)
        {
            session.setCallback(null);
            mMediaSession.setMediaButtonReceiver(null);
            mMediaSession.release();
        }
        if (mAudioTrack != null)
        {
            saveAudioTrackToPrefs(mAudioTrack);
        }
        unregisterReceiver(androidAutoStatusReceiver);
        unregisterReceiver(musicCommandReceiver);
        unregisterReceiver(notificationDeletedReceiver);
        unregisterBecomingNoisyReceiver();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(browseResultsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(positionUpdateReceiver);
        mainHandler.removeCallbacksAndMessages(null);
        mAudioTrack = null;
        resetArtwork();
        chapterManager.release();
        if (playerApplication != null)
        {
            playerApplication.onServiceDestroyed(this);
        }
    }

    /**
     * Dispatches on the intent action. Every branch except children-changed and unknown actions
     * falls through to the foreground handling at the end, including an intent with no action.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        mainHandler.removeCallbacks(noStartTimeoutRunnable);

        if (intent == null)
        {
            DebugLogger.error(TAG, "onStartCommand called with null intent");
            return START_NOT_STICKY;
        }

        DebugLogger.debug(TAG, "AudioService: onStartCommand triggered: " + intent.getAction());

        if (intent.getAction() == null)
        {
            DebugLogger.error(TAG, "onStartCommand called with no action?");
        }
        else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
        {
            // The playing state is republished before the track is read from the intent.
            refreshPlaybackStateIfPlaying();
            initAudioTrack(intent);

            KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            DebugLogger.debug(TAG, "AudioService: onStartCommand : media button action: " + keyEvent);

            // A hardware play command while stopped starts the loaded track.
            boolean startPlaying = keyEvent != null
                    && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                    && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY
                        || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            // Only a play or play-pause key-down while nothing is active starts playback directly;
            // any other key goes through MediaButtonReceiver to the session callback.
            if (mAudioTrack != null && startPlaying && isIdleOrErrorOrUnknown())
            {
                startPlaying(mAudioTrack);
            }
            else if (MediaButtonReceiver.handleIntent(mMediaSession, intent) == null)
            {
                DebugLogger.error(TAG, "MediaButtonReceiver ignoring this event, missing KEY_EVENT?");
            }
        }
        else if (ACTION_START_PLAYING.equals(intent.getAction()))
        {
            DebugLogger.debug(TAG, "AudioService: onStartCommand : start playing command: " + this);
            resetBluetoothDetection();
            refreshPlaybackStateIfPlaying();

            // The player is switched before initAudioTrack(), so the speed, boost and trim from
            // the intent land on the backend that will play.
            boolean useExoPlayer = true;
            try
            {
                useExoPlayer = intent.getBooleanExtra(EXTRA_USE_EXOPLAYER, false);
            }
            catch (Exception ex)
            {
                DebugLogger.error(TAG, "Error reading EXTRA_USE_EXOPLAYER", ex);
            }

            switchAudioPlayer(useExoPlayer);
            initAudioTrack(intent);
            if (mAudioTrack != null)
            {
                startPlaying(mAudioTrack);
            }
        }
        else if (ACTION_USE_EXOPLAYER.equals(intent.getAction()))
        {
            resetBluetoothDetection();

            boolean useExoPlayer = intent.getBooleanExtra(EXTRA_USE_EXOPLAYER, false);
            // Captured before the switch, because switchAudioPlayer() pauses and resets the state
            // to IDLE; playback restarts only if the local player was the active one.
            boolean restartPlaying = isPlayingBufferingOrPaused()
                    && getAudioPlayer() == localPlayer;
            boolean startPaused = isPaused();

            boolean audioPlayerChanged = switchAudioPlayer(useExoPlayer);
            if (audioPlayerChanged && restartPlaying)
            {
                DebugLogger.debug(TAG, "Restart playing after audio player reset, startPaused=" + startPaused);
                this.startPaused = startPaused;
                startPlaying(mAudioTrack);
            }
        }
        else if (ACTION_STOP_PLAYING.equals(intent.getAction()))
        {
            DebugLogger.debug(TAG, "AudioService: onStartCommand : stop playing command: " + this);
            resetBluetoothDetection();
            stopPlayback();
        }
        else if (ACTION_FADE_OUT.equals(intent.getAction()))
        {
            DebugLogger.debug(TAG, "AudioService: onStartCommand : fade out: " + this);
            if (isPlaying())
            {
                // Fades over 15 s when no duration is given; ignored unless playing.
                long millis = intent.getLongExtra(EXTRA_FADEOUT_DURATION, 15000L);
                mAudioPlayer.fadeOut(millis);
            }
            else
            {
                DebugLogger.warn(TAG, "Fade out requested but not playing");
            }
        }
        else if (ACTION_SET_VOLUME.equals(intent.getAction()))
        {
            DebugLogger.debug(TAG, "AudioService: onStartCommand : set volume: " + this);
            if (isPlaying())
            {
                float volume = intent.getFloatExtra(EXTRA_VOLUME, 1.0f);
                // Volumes outside 0.0 to 1.0 are logged and not applied.
                if (volume < 0 || volume > 1.0)
                {
                    DebugLogger.error(TAG, "Volume out of range: " + volume);
                }
                else
                {
                    mAudioPlayer.setVolume(volume);
                }
            }
            else
            {
                DebugLogger.warn(TAG, "Set volume requested but not playing");
            }
        }
        else if (ACTION_NOTIFY_CHILDREN_CHANGED.equals(intent.getAction()))
        {
            // Notifies browser clients; without a loaded track a background move is scheduled, and
            // the method returns without the foreground step below.
            String parentId = intent.getStringExtra(EXTRA_PARENT_ID);
            DebugLogger.debug(TAG, "AudioService: onStartCommand : notify children changed for " + parentId + ": " + this);

            if (!TextUtils.isEmpty(parentId))
            {
                notifyChildrenChanged(parentId);
            }

            if (mAudioTrack == null)
            {
                requestMoveToBackground(false);
            }
            return START_NOT_STICKY;
        }
        else if (ACTION_SKIP_TO_NEXT_TRACK.equals(intent.getAction()))
        {
            skipToNextPlaylistTrack();
        }
        else
        {
            // Unknown actions are reported and return START_STICKY_COMPATIBILITY instead of
            // START_NOT_STICKY.
            ErrorReporter.report("OnStartCommand received an unknown action: " + intent.getAction());
            return START_STICKY_COMPATIBILITY;
        }

        // Without a track, the empty notification meets a pending startForegroundService where it
        // applies and a background move is scheduled. With a track, any action but stop moves the
        // service to the foreground, falling back to the empty notification when there is no
        // metadata.
        if (mAudioTrack == null)
        {
            DebugLogger.error(TAG, "We don't have audio track loaded, so there's nothing we can do!!!");
            handleEmptyForegroundIntent(intent);
            requestMoveToBackground(false);
        }
        else if (!ACTION_STOP_PLAYING.equals(intent.getAction()))
        {
            if (hasMediaMetaData())
            {
                DebugLogger.debug(TAG, "OnStartCommand: have media meta data, so proceeding to moveToForeground");
                moveToForeground();
            } else
            {
                DebugLogger.error(TAG, "Can't move to foreground from onStartCommand, we have no media data!");

                if (handleEmptyForegroundIntent(intent))
                {
                    requestMoveToBackground(false);
                }
            }
        }

        // START_NOT_STICKY: after the process is killed the system does not restart the service
        // with a null intent.
        return START_NOT_STICKY;
    }

    /**
     * Flushes progress under the old setting, resets the tracker on a real change, then restarts
     * the 1-second tick loop when enabling. playerApplication hears the playing flag on every
     * call, even when it did not change.
     */
    @Override
    public void setProgressTracking(boolean enabled)
    {
        if (progressTracking)
        {
            updatePosition();
        }
        if (progressTracking != enabled)
        {
            positionTracker.reset();
        }
        progressTracking = enabled;
        mainHandler.removeCallbacks(progressTickRunnable);
        if (enabled)
        {
            updatePosition();
            mainHandler.postDelayed(progressTickRunnable, 1000L);
        }
        if (playerApplication != null)
        {
            playerApplication.onPlayingChanged(mAudioTrack == null ? null : mAudioTrack.getGuid(), enabled);
        }
    }

    public final boolean isPausedOrBuffering()
    {
        return isBuffering() || getPlaybackState() == PlaybackState.PAUSED;
    }

    /**
     * Records PAUSE even when not playing, so a later PLAYING report is turned back into a pause
     * by setPlayState(). The state changes before the backend pauses, so the position saved is the
     * one at the moment of the request.
     */
    @Override
    public void pause()
    {
        mainHandler.removeCallbacks(resumeRetryRunnable);
        mLastCommand = TransportCommand.PAUSE;
        if (isPlaying())
        {
            setPlayState(PlaybackState.PAUSED);
            mAudioPlayer.pause();
        }
    }

    @Override
    public AudioPlayerBackend getAudioPlayer()
    {
        return mAudioPlayer;
    }

    /**
     * Warm-up and buffering count as playing here.
     */
    public boolean isActuallyPlaying()
    {
        // If no audio track is loaded, really can't be playing...
        if (mAudioTrack == null)
        {
            return false;
        }
        return getPlaybackState() == PlaybackState.PLAYING || isBuffering();
    }

    /**
     * Only video-capable backends take a surface; an error while attaching it is logged and
     * playback continues.
     */
    @Override
    public void onSurfaceAvailable(SurfaceView surfaceView)
    {
        if (mAudioPlayer instanceof VideoPlayer)
        {
            try
            {
                ((VideoPlayer) mAudioPlayer).setSurface(surfaceView);
            } catch (Exception ex)
            {
                DebugLogger.error(TAG, "Error providing the SurfaceView", ex);
            }
        }
    }

    public boolean isPlayingBufferingOrPaused()
    {
        return getPlaybackState() == PlaybackState.PLAYING || isBuffering() || getPlaybackState() == PlaybackState.PAUSED;
    }

    /**
     * Replaces the track without starting it: the session activity and preferences are updated,
     * then onAudioTrackChanged() reloads art, metadata and chapters.
     */
    @Override
    public void setCurrentTrack(Track track)
    {
        mAudioTrack = track;
        updateSessionContentIntent();
        saveAudioTrackToPrefs(mAudioTrack);
        onAudioTrackChanged();
    }

    /**
     * Finished means within the last 15 s. Example: duration 600,000 and position 590,000 gives
     * 590,000 > 585,000, so true. mAudioTrack must be non-null.
     */
    public boolean isTrackFinished()
    {
        return mAudioTrack.getPosition() > mAudioTrack.getDuration() - 15000L;
    }

    /**
     * Detaches the surface from a video-capable backend; other backends need nothing.
     */
    @Override
    public void onSurfaceReleased()
    {
        if (mAudioPlayer instanceof VideoPlayer)
        {
            ((VideoPlayer) mAudioPlayer).clearSurface();
        }
    }

    /**
     * Restores the track saved by saveAudioTrackToPrefs(): the stored class name picks the Gson
     * target type, and a missing class, bad JSON or a non-Track object gives null.
     */
    public final Track loadTrackFromPrefs()
    {
        String trackJson = Prefs.getString(getApplicationContext(), "pas_audio_track", null);
        String trackClassStr = Prefs.getString(getApplicationContext(), "pas_audio_track_class", null);

        DebugLogger.debug(TAG, "Loading audio track from prefs: json=" + trackJson + " trackClassStr=" + trackClassStr);

        if (TextUtils.isEmpty(trackJson) || TextUtils.isEmpty(trackClassStr))
        {
            return null;
        }

        Class<?> trackClass;
        try
        {
            trackClass = Class.forName(trackClassStr);
        } catch (ClassNotFoundException ex)
        {
            DebugLogger.error(TAG, "Audio track class not found", ex);
            return null;
        }

        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateLongFormatTypeAdapter()).create();
        Track audioTrack;
        try
        {
            Object track = gson.fromJson(trackJson, trackClass);
            if (!(track instanceof Track))
            {
                DebugLogger.error(TAG, "Audio track class doesn't implement AudioTrack. Class name: " + trackClassStr);
                return null;
            }
            audioTrack = (Track) track;
        } catch (JsonSyntaxException ex)
        {
            DebugLogger.error(TAG, "Error de-serializing audio track!", ex);
            return null;
        }

        // Resume a few seconds earlier than the saved position.
        long offset = audioTrack.getPosition();
        // Only positions more than 5 s in and more than 15 s before the end are rewound. Example:
        // 60,000 of 1,800,000 becomes 55,000, while 3,000 stays as it is.
        long duration = audioTrack.getDuration();
        if (offset > 5000L && offset < duration - 15000L)
        {
            audioTrack.setPosition(offset - 5000L);
        }

        // Any element of the restored content links that is not a ContentLink makes the whole list
        // be dropped.
        if (audioTrack instanceof DefaultLiveFeedItem)
        {
            DefaultLiveFeedItem feedItemTrack = (DefaultLiveFeedItem) audioTrack;
            Collection<?> links = feedItemTrack.getContentLinks();
            if (links != null && links.stream().anyMatch(link -> !(link instanceof ContentLink)))
            {
                feedItemTrack.setContentLinks(null);
                DebugLogger.error(TAG, "Audio track contains invalid content links, removing them: " + links);
            }
        }

        // A track without an enclosure URL has nothing to play, so it is discarded.
        MediaFile mediaFile = audioTrack.getEnclosure();
        if (mediaFile != null && !TextUtils.isEmpty(mediaFile.getUrl()))
        {
            DebugLogger.debug(TAG, "Loaded audio track from prefs, start offset is: " + audioTrack.getPosition() + ": " + this);
            return audioTrack;
        }

        DebugLogger.error(TAG, "Audio track is broken: no playable media URL/no default enclosure");
        return null;
    }

    /**
     * Player first, then state, because setPlayState() ignores calls while mAudioPlayer is null
     * and reads positions from the new player.
     */
    @Override
    public void setPlayerAndState(AudioPlayerBackend mediaPlayer, PlaybackState state)
    {
        setPlayer(mediaPlayer);
        setPlayState(state);
    }

    /**
     * Leaves the foreground only after it was entered, with no ducking active and nothing playing
     * or buffering. The service stays in the foreground at least 6 s: after 2,000 ms the move is
     * rescheduled 4,000 ms later. With a notification and metadata the notification stays,
     * detached and dismissible; otherwise it is removed and cancelled.
     */
    public final void moveToBackground(boolean withNotification)
    {
        mainHandler.removeCallbacks(foregroundRunnable);
        if (lastForegroundTime == -1L || audioFocusManager.isDuckingActive() || isActuallyPlaying())
        {
            return;
        }
        long foregroundTime = System.currentTimeMillis() - lastForegroundTime;
        DebugLogger.debug(TAG, "Moving to background, was in foreground for " + foregroundTime + " millis: " + this);
        if (foregroundTime < 6000L)
        {
            DebugLogger.debug(TAG, "Hasn't been in the foreground long enough, delay call briefly: " + foregroundTime);
            scheduleBackgroundMove(withNotification, 6000L - foregroundTime);
            return;
        }
        if (withNotification && hasMediaMetaData())
        {
            ServiceCompat.stopForeground(this, STOP_FOREGROUND_DETACH);
        } else
        {
            ServiceCompat.stopForeground(this, STOP_FOREGROUND_REMOVE);
            notificationManager.cancel(NOTIFICATION_ID);
        }
        mInForeground = false;
    }

    /**
     * Resets the foreground retry backoff, cancels a pending foreground retry and schedules the
     * move 90 s out, so a resume within that time keeps the service in the foreground.
     */
    @Override
    public void requestMoveToBackground(boolean withNotification)
    {
        foregroundRetryDelay = FOREGROUND_RETRY_DELAY_MILLIS;
        mainHandler.removeCallbacks(foregroundRunnable);
        scheduleBackgroundMove(withNotification, 90000L);
    }

    /**
     * A pending background move is cancelled even when already in the foreground. A failed
     * startForeground() is retried through foregroundRunnable after 1 s, 2 s, 4 s and so on, up to
     * 600 s.
     */
    public final void moveToForeground()
    {
        cancelBackgroundMove();
        mainHandler.removeCallbacks(foregroundRunnable);
        if (mInForeground)
        {
            DebugLogger.debug(TAG, "We are already in the foreground!");
            return;
        }
        if (hasMediaMetaData())
        {
            DebugLogger.debug(TAG, "AudioService: moving to foreground: " + this);
            try
            {
                startForeground(NOTIFICATION_ID, buildForegroundNotification());
                mInForeground = true;
                lastForegroundTime = System.currentTimeMillis();
            } catch (Exception ex)
            {
                DebugLogger.error(TAG, "moveToForeground failed", ex);

                // Retry later, doubling the delay each time up to a maximum.
                mainHandler.postDelayed(foregroundRunnable, foregroundRetryDelay);
                foregroundRetryDelay = foregroundRetryDelay * 2;
                if (foregroundRetryDelay > MAX_FOREGROUND_RETRY_DELAY_MILLIS)
                {
                    foregroundRetryDelay = MAX_FOREGROUND_RETRY_DELAY_MILLIS;
                }
            }
            return;
        }
        ErrorReporter.report("Media metadata not set, have you called updateMetaData()?");
    }

    /**
     * True for PLAYING, or for warm-up and buffering when the last command was PLAY; a paused
     * start that is still loading gives false.
     */
    @Override
    public boolean isPlayingOrBufferingToPlay()
    {
        PlaybackState playState = getPlaybackState();
        return playState == PlaybackState.PLAYING || ((playState == PlaybackState.BUFFERING
                || playState == PlaybackState.WARMING_UP)
                && mLastCommand == TransportCommand.PLAY);
    }

    /**
     * Unlike moveToForeground(), it leaves mInForeground false, so a later moveToForeground()
     * still swaps in the media notification; lastForegroundTime is set only when startForeground()
     * succeeds.
     */
    public final void moveToForegroundEmpty()
    {
        DebugLogger.debug(TAG, "AudioService: moving to foreground (empty notification): " + this);
        cancelBackgroundMove();
        try
        {
            startForeground(NOTIFICATION_ID, buildEmptyNotification());
        } catch (Exception ex)
        {
            DebugLogger.error(TAG, "moveToForegroundEmpty: startForeground failed", ex);
            return;
        }
        lastForegroundTime = System.currentTimeMillis();
    }

    @Override
    public void refreshMediaMetadata()
    {
        if (mAudioTrack != null)
        {
            updateMediaMetadata(mAudioTrack);
        }
    }

    /**
     * Local broadcast with no extras; the chapters themselves are read through getChapters().
     */
    public final void sendChaptersLoadedBroadcast()
    {
        Intent broadcast = new Intent(ACTION_CHAPTERS_LOADED);
        try
        {
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        } catch (Exception ex)
        {
            DebugLogger.debug(TAG, "Problem sending broadcast", ex);
        }
    }

    /**
     * Only stores the factor; the backend is set by setPlaybackSpeed().
     */
    @Override
    public void setSpeedFactor(float speedFactor)
    {
        mSpeedFactor = speedFactor;
    }

    /**
     * Resets everything tied to the previous track: progress tracking, the app's playing flag
     * (false) and chapters. Art reloads only if the URL changed or the art target is not ready;
     * with no track, art is cleared. Chapters load last, even for a null track.
     */
    public final void onAudioTrackChanged()
    {
        resetProgressTracking();
        if (playerApplication != null)
        {
            playerApplication.onPlayingChanged(mAudioTrack == null ? null : mAudioTrack.getGuid(), false);
        }
        chapterManager.reset();
        if (mAudioTrack != null)
        {
            String artUrl = mAudioTrack.getTrackArtUri();
            if (!Objects.equals(artUrl, lastArtUrl) || !artworkTarget.isReady())
            {
                mArtColor = 0;
                Glide.with(this).clear(thumbnailTarget);
                lastArtUrl = artUrl;
                loadArtworkBitmap();
            }
            updateMediaMetadata(mAudioTrack);
            updateNotification();
        }
        else if (lastArtUrl != null)
        {
            resetArtwork();
        }
        chapterManager.loadChapters(getApplicationContext(), mAudioTrack);
    }

    /**
     * Opens the seek window: updatePosition() holds tracking until onSeekCompleted() or until 10 s
     * have passed.
     */
    @Override
    public void onSeekStarted()
    {
        awaitingCompletion = true;
        lastProgressTickTime = SystemClock.elapsedRealtime();
        positionTracker.reset();
    }

    /**
     * Uses 1.0 when the bundle has no speed, then republishes the state so controllers see the new
     * speed icon.
     */
    public final void applySpeedFromBundle(Bundle bundle)
    {
        float speedFactor = bundle.getFloat(EXTRA_SPEED, 1.0f);
        DebugLogger.debug(TAG, "MediaService - Setting play speed to " + speedFactor);
        setPlaybackSpeed(speedFactor);
        updatePlaybackState();
    }

    /**
     * Callbacks and settings supplied by the hosting Application. onCreate() takes it only when
     * the Application object implements this interface, and each use in this class checks for null
     * first.
     */
    public interface PlayerApplication
    {
        /**
         * The callback must receive false when the playlist cannot advance; the service then runs
         * the current track to its end.
         */
        void skipToNextPlaylistTrack(Consumer<Boolean> callback);

        boolean isKeepAliveEnabled();

        void onPlaybackTick();

        void onSeekStarted();

        void onServiceCreated(PodcastAudioService service);

        /**
         * @return the start speed factor for the specified track.
         */
        float getStartSpeed(Track track);

        float getMaxSpeed();

        void onServiceDestroyed(PodcastAudioService service);

        void onPlayingChanged(String trackId, boolean playing);

        /**
         * Milliseconds before the real end that updatePosition() treats as the end of the episode.
         */
        long getEndOffset(Track track);

        float getMinSpeed();
    }

    /**
     * Stores Dates as epoch millis, with -1 standing for null, and read() expects a number token.
     * Example: a Date at 1,000 ms is written as 1000, and -1 reads back as null.
     */
    public static class DateLongFormatTypeAdapter extends TypeAdapter<Date>
    {
        @Override
        public Date read(JsonReader in) throws IOException
        {
            long millis = in.nextLong();
            if (millis == -1L)
            {
                return null;
            }
            return new Date(millis);
        }

        @Override
        public void write(JsonWriter out, Date value) throws IOException
        {
            out.value(value == null ? -1L : value.getTime());
        }
    }

    /**
     * Runnable that remembers whether the notification should stay after the move;
     * scheduleBackgroundMove() keeps at most one pending.
     */
    public class BackgroundMoveTask implements Runnable
    {
        public final boolean withNotification;

        public BackgroundMoveTask(boolean withNotification)
        {
            this.withNotification = withNotification;
        }

        @Override
        public void run()
        {
            moveToBackground(withNotification);
        }
    }
}
