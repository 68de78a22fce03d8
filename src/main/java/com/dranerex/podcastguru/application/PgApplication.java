/*
 * Boots the app's process-wide services in onCreate and acts as the host that PodcastAudioService
 * queries for speed bounds, start speed, end offset, keep-alive and skipping to the next playlist
 * track, answering through PlaylistEngine, AudioRepository and the podcast store. A static
 * instance is set at the very start of onCreate. A weak reference to the running audio service is
 * set by onServiceCreated and cleared by onServiceDestroyed, and an FCM token arrives
 * asynchronously. Within onCreate, logging, connection state, AppComponents and remote config are
 * initialized before settings are read, the user is resolved and services are started, and the two
 * receivers registered there are unregistered in onTerminate.
 */
package com.dranerex.podcastguru.application;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.Configuration;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dranerex.kitchensink.audio.BluetoothConnectingReceiver;
import com.dranerex.kitchensink.audio.PodcastAudioService;
import com.dranerex.kitchensink.audio.Track;
import com.dranerex.podcastguru.receiver.PgMediaSearchReceiver;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

import unnamed.AppComponents;
import unnamed.AppConfig;
import unnamed.AudioRepository;
import unnamed.AutoCacheManager;
import unnamed.AutoDownloadManager;
import unnamed.BillingManager;
import unnamed.ConnectionStateRepository;
import unnamed.DebugLogger;
import unnamed.FirebaseAuthHelper;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import unnamed.ListenTimeTracker;
import unnamed.LivePodcastValueManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.BelmetorHelper;
import unnamed.OfflineEpisodeRepository;
import unnamed.PlaybackPrefs;
import unnamed.PlaylistEngine;
import unnamed.PodcastDataUpdater;
import unnamed.PodcastHelper;
import unnamed.PodcastSettings;
import unnamed.PodcastStore;
import unnamed.PodcastTelemetry;
import unnamed.PushRegistrar;
import unnamed.RemoteSyncManager;
import unnamed.ValueStreamer;

public class PgApplication extends Application implements Configuration.Provider, PodcastAudioService.PlayerApplication {

    /**
     * Guards the activity-lifecycle callback in onCreate so the audio restart is scheduled only
     * for the first activity created in this process, not for later ones or recreations.
     */
    private boolean firstActivityShown = false;

    /**
     * Null until the Firebase Messaging token request completes successfully; hasFcmToken treats
     * null and empty alike as no token.
     */
    private String fcmToken;

    private BluetoothConnectingReceiver bluetoothReceiver;

    /**
     * Held weakly so this long-lived application object does not keep a service reachable; null
     * before the first onServiceCreated and after the matching onServiceDestroyed.
     */
    private WeakReference<PodcastAudioService> audioServiceRef;
    private AutoDownloadManager playbackNotifier;
    private PgMediaSearchReceiver mediaSearchReceiver;

    /**
     * Assigned at the start of onCreate, so getInstance returns null only before the application
     * has been created.
     */
    private static PgApplication instance;

    public static PgApplication getInstance() {
        return instance;
    }

    @Override
    public void skipToNextPlaylistTrack(Consumer<Boolean> callback) {
        DebugLogger.debug("PodcastGuru", "PgApplication.skipToNextTrack called");
        if (!isKeepAliveEnabled()) {
            callback.accept(false);
            return;
        }

        // Return true only if we can skip to the next track.
        PlaylistEngine pe = PlaylistEngine.getInstance(this);
        pe.hasPlayableEpisode(hasNextTrack -> {
            if (hasNextTrack == false) {
                callback.accept(false);
                return;
            }
            pe.playNext(false);
            callback.accept(true);
            AudioRepository.getInstance(this).markCurrentFinished();
        });
    }

    @Override
    public boolean isKeepAliveEnabled() {
        PlaylistEngine pe = PlaylistEngine.getInstance(this);
        return pe.isAutoplayOn() && pe.getState() != PlaylistEngine.PlaybackState.IDLE;
    }

    @Override
    public void onPlaybackTick() {
        PodcastTelemetry.getInstance().recordListen("episode_completed");
    }

    @Override
    public void onSeekStarted() {
        ListenTimeTracker.getInstance(this).onPlaybackUpdate();
    }

    @Override
    public void onServiceCreated(PodcastAudioService audioService) {
        audioServiceRef = new WeakReference<>(audioService);
        AudioRepository.getInstance(this).start();
    }

    @Override
    public float getStartSpeed(@Nullable Track track) {
        // With no track the player starts at normal speed 1x; otherwise the speed comes from
        // PodcastHelper for that track.
        if (track == null) {
            return 1f;
        }

        return PodcastHelper.getPlaybackSpeed(this, track);
    }

    @Override
    public float getMaxSpeed() {
        // Together with getMinSpeed this bounds playback speed to the range 0.5x to 3x.
        return 3f;
    }

    @Override
    public void onServiceDestroyed(PodcastAudioService audioService) {
        // Clears the reference only when the destroyed service is the one held, so a late destroy
        // of an older instance cannot wipe the reference to a newer one; telemetry then forgets
        // the current episode.
        if (audioServiceRef != null && audioServiceRef.get() == audioService) {
            audioServiceRef = null;

            PodcastTelemetry.getInstance().setEpisode(null, false);
        }
    }

    @Override
    public void onPlayingChanged(String episodeId, boolean autoplay) {
        PodcastTelemetry.getInstance().setEpisode(episodeId, autoplay);
    }

    @Override
    public long getEndOffset(Track track) {
        // Default is 15s
        long java = 15 * 1000;
        String collectionId = track.getCollectionId();
        if (!TextUtils.isEmpty(collectionId)) {

            PodcastStore store = AppComponents.getInstance().getStore(this);
            long secondsSinceLastListen = store.getCollectionSeconds(collectionId);
            java += secondsSinceLastListen * 1000;
        }

        return java;
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        // Supplies WorkManager's configuration and confines the job IDs it hands to JobScheduler
        // to the range 101000 through 111000.
        return new Configuration.Builder()
                .setMinimumLoggingLevel(4)
                .setJobSchedulerJobIdRange(101000, 111000)
                .build();
    }

    @Override
    public float getMinSpeed() {
        return 0.5f;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance works for any code reached during the rest of onCreate.
        instance = this;

        PodcastDataUpdater.getInstance(this).onStart();

        // Init our debug logging and remote configuration instances
        DebugLogger.initialize(this);
        ConnectionStateRepository.init(this);
        AppComponents.init(this);
        AppConfig.initRemoteConfig();

        // Set up telemetry
        PodcastTelemetry.init(this);
        // Telemetry learns whether the process as a whole is in the foreground from the
        // process-wide lifecycle, not from single activities.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(@NonNull LifecycleOwner owner) {
                PodcastTelemetry.getInstance().setForeground(true);
            }

            @Override
            public void onStop(@NonNull LifecycleOwner owner) {
                PodcastTelemetry.getInstance().setForeground(false);
            }
        });

        // Always turn on logging
        DebugLogger.setEnabled(true);

        DebugLogger.debug("PodcastGuru", "Starting Podcast Guru version: 2.3.4-beta2 (build 1044) OS: Android " + Build.VERSION.RELEASE + " SDK: " + Build.VERSION.SDK_INT + " on " + Build.MANUFACTURER + " " + Build.MODEL);

        // Load our existing settings
        PodcastSettings settings = AppComponents.getInstance().getSettings(this);
        // The log delegate is told whether this is the first run, read from the settings just
        // loaded.
        DebugLogger.installLogDelegate(settings.isFirstRun());

        BelmetorHelper.initBelmetor();

        OfflineEpisodeRepository.getInstance(this).init();

        ListenTimeTracker.init(this);

        // Update night mode
        AppCompatDelegate.setDefaultNightMode(Integer.parseInt(settings.getDarkModeValue()));

        // With no Firebase user an anonymous sign-in is started. With a user, its uid is stored in
        // settings, and on first run the remote logger is configured with the endpoint, the key
        // and that uid.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            FirebaseAuthHelper.signInAnonymously(this);
        } else {
            settings.setUserId(user.getUid());

            if (settings.isFirstRun()) {
                String remoteLoggerEndpoint = AppConfig.getRemoteLoggerEndpoint();
                String clientToken = AppConfig.getPgGcfApiKey();
                DebugLogger.configure(remoteLoggerEndpoint, clientToken, user.getUid());
            }
        }

        playbackNotifier = new AutoDownloadManager(this);
        mediaSearchReceiver = new PgMediaSearchReceiver();
        bluetoothReceiver = new BluetoothConnectingReceiver();

        // Media browse and search actions arrive as in-process local broadcasts, while Bluetooth
        // ACL connect and disconnect are system broadcasts and need the context's own
        // registerReceiver; onTerminate undoes both registrations.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_media_browse");
        filter.addAction("action_media_search");
        LocalBroadcastManager.getInstance(this).registerReceiver(mediaSearchReceiver, filter);

        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bluetoothReceiver, bluetoothFilter);

        initCrashlytics();

        BillingManager.getInstance(this);

        AppComponents.getInstance().startServices(this);

        // Push registration happens only for users signed in with a non-anonymous account, keyed
        // by their email.
        if (FirebaseAuthHelper.isNonAnonymousUser()) {
            PushRegistrar.getInstance(this).register(FirebaseAuthHelper.getCurrentUserEmail());
        }
        RemoteSyncManager.getInstance(this).requestSync(null);
        // The token request runs asynchronously; on failure the error is logged and fcmToken keeps
        // its previous value, on success it is stored through setFcmToken.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            DebugLogger.error("PodcastGuru", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        setFcmToken(task.getResult());
                        DebugLogger.debug("DEBUGDEBUG", "got token");
                    }
                });

        PlaybackPrefs.getInstance(this).apply();

        AudioRepository.initialize(this);

        ValueStreamer.getInstance(this).startAudioListening();

        LivePodcastValueManager.getInstance(this).observeMediaSession();

        AutoCacheManager.getInstance(this).schedule(60 * 1000);

        // AppComponents.onAppReady runs only as the completion callback of the data updates, after
        // runUpdates has finished.
        PodcastDataUpdater.getInstance(this).runUpdates(() -> AppComponents.onAppReady(this));

        // Restart audio once, when the first activity is created
        registerActivityLifecycleCallbacks(new ActivityLifecycleListener() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                if (!firstActivityShown) {
                    firstActivityShown = true;
                    AudioRepository.getInstance(PgApplication.this).scheduleRestart();
                }
            }
        });
    }

    @Override
    public void onTerminate() {
        // Only applicable while testing - should never be called in production
        super.onTerminate();
        // Undoes the two receiver registrations made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mediaSearchReceiver);
        unregisterReceiver(bluetoothReceiver);
    }

    private void initCrashlytics() {
        // The same device id is used as Crashlytics' user id and as the user_id custom key, rather
        // than the Firebase uid.
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(PodcastHelper.getDeviceId(this));
        crashlytics.setCustomKey("user_id", PodcastHelper.getDeviceId(this));

        // Record device info in the logs
        DebugLogger.reportDeviceInfo(this);
    }

    public PodcastAudioService getAudioService() {
        // Null when no service has been created yet, after its matching onServiceDestroyed, or
        // once the service has been garbage collected.
        return audioServiceRef == null ? null : audioServiceRef.get();
    }

    public AutoDownloadManager getPlaybackNotifier() {
        return playbackNotifier;
    }

    public boolean hasFcmToken() {
        // False for a null token, which is the case before the asynchronous fetch finishes or
        // after it fails, and for an empty one.
        return !TextUtils.isEmpty(fcmToken);
    }

    public void setFcmToken(String token) {
        fcmToken = token;
    }
}
