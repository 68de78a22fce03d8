/*
 * Implements SettingsStore on top of a preferences-backed local store and a Firestore-backed
 * store, picking one per call through storeFor. Firestore changes arrive through three LiveData
 * observers that registerListeners attaches and unregisterListeners removes, and each observer
 * copies remote values into the local store. Hide-completed flags that actually change send a
 * local broadcast naming the screen to refresh. When the cloud holds no user settings,
 * pushLocalSettings uploads the local user, podcast and playlist settings instead. The sync
 * methods leave unset values out, and the apply methods read missing fields back as zero or false.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;

import com.dranerex.podcastguru.playlist.model.PlaylistInfo;
import unnamed.FirestoreSettings.PlaylistChange;
import unnamed.FirestoreSettings.PlaylistSettings;
import unnamed.FirestoreSettings.PodcastChange;
import unnamed.FirestoreSettings.PodcastSettings;
import unnamed.FirestoreSettings.UserSettings;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Setters write to both the local store and Firestore. Most getters read from the store chosen by
 * storageType, but the hide-completed flags and the skip-back step always read the local store. Remote
 * changes are applied to the local store only.
 */
public class SettingsRepository implements SettingsStore {
    /**
     * Chooses what storeFor returns; getters that honour storageType pass one of these values to
     * it.
     */
    public enum StorageType {
        LOCAL,       // only the local store
        FIRESTORE,   // only Firebase Firestore
        MIRROR;      // this repository itself: reads from the selected store, writes go to both

        /**
         * Builds a new array on each call, listing the constants in declaration order.
         */
        public static StorageType[] all() {
            return new StorageType[]{LOCAL, FIRESTORE, MIRROR};
        }
    }

    /**
     * Taken from getApplicationContext so this long-lived object keeps the application context
     * rather than the caller's; used for every store lookup and broadcast.
     */
    public final Context appContext;
    /**
     * Store used by the getters that honour it; starts as LOCAL, is changed by setStorageType, and
     * is forced back to LOCAL whenever storeFor is asked for MIRROR.
     */
    public StorageType storageType = StorageType.LOCAL;

    /**
     * Shared instance created by getInstance; storeFor(MIRROR) also reads it and changes its
     * storageType.
     */
    public static SettingsRepository instance;

    public SettingsRepository(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the context passed on
     * the first call is the one kept, and later context arguments are ignored.
     */
    public static synchronized SettingsRepository getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsRepository(context);
        }
        return instance;
    }

    /**
     * Looks up the matching singleton on every call; nothing is cached in this class.
     */
    public final SettingsStore storeFor(Context context, StorageType storageType) {
        if (storageType == StorageType.LOCAL) {
            return PrefsSettingsStore.getInstance(context);
        }

        if (storageType == StorageType.FIRESTORE) {
            return FirestoreSettings.getInstance(context);
        }

        if (storageType == StorageType.MIRROR) {
            // Forcing LOCAL changes the shared singleton for every caller. Without it, a singleton
            // whose storageType were MIRROR would get itself back from storeFor inside its own
            // getters and call them again without end.
            SettingsRepository settings = SettingsRepository.getInstance(context);
            settings.setStorageType(StorageType.LOCAL);
            return settings;
        }

        // Reached only when storageType is null, since all three constants are handled above; if
        // fail returns, null is passed back to the caller.
        SoftAssertions.fail("Invalid factory type (not local or firestore)");
        return null;
    }

    public void setStorageType(StorageType storageType) {
        this.storageType = storageType;
    }

    /**
     * observeForever binds the observers to no lifecycle, so they stay active until
     * unregisterListeners removes them; LiveData requires both calls on the main thread. Listening
     * starts only after all three observers are attached.
     */
    public void registerListeners() {
        FirestoreSettings fs = FirestoreSettings.getInstance(appContext);
        fs.getUserLiveData().observeForever(configListener);
        fs.getPodcastLiveData().observeForever(podcastListener);
        fs.getPlaylistLiveData().observeForever(playlistListener);
        fs.startListening();
    }

    /**
     * Removal works because the same final observer objects that registerListeners attached are
     * passed again.
     */
    public void unregisterListeners() {
        FirestoreSettings fs = FirestoreSettings.getInstance(appContext);
        fs.getUserLiveData().removeObserver(configListener);
        fs.getPodcastLiveData().removeObserver(podcastListener);
        fs.getPlaylistLiveData().removeObserver(playlistListener);
        fs.stopListening();
    }

    /**
     * A non-empty document is handed to applyGlobalSettings, which copies each of its non-null
     * fields into the local store.
     */
    public final androidx.lifecycle.Observer configListener = value -> {
        UserSettings userSettings = (UserSettings) value;
        if (userSettings == null || userSettings.isEmpty()) {
            // There are no user settings in the cloud so we take this opportunity to sync up
            // local state
            pushLocalSettings();
        } else {
            applyGlobalSettings(userSettings);
        }
    };


    /**
     * Only ADDED and MODIFIED changes are applied; any other change type leaves the local podcast
     * settings as they are.
     */
    public final androidx.lifecycle.Observer podcastListener = value -> {
        PodcastChange podcastChange = (PodcastChange) value;
        switch (podcastChange.getType()) {
            case ADDED:
            case MODIFIED:
                applyPodcastSettings(podcastChange.getId(), podcastChange.getSettings());
                break;
            default:
                // no-op
                break;
        }
    };

    /**
     * Works like podcastListener, for playlists: only ADDED and MODIFIED changes reach
     * applyPlaylistSettings.
     */
    public final androidx.lifecycle.Observer playlistListener = value -> {
        PlaylistChange playlistChange = (PlaylistChange) value;
        switch (playlistChange.getType()) {
            case ADDED:
            case MODIFIED:
                applyPlaylistSettings(playlistChange.getId(), playlistChange.getSettings());
                break;
            default:
                // no-op
                break;
        }
    };

    /**
     * Each remote field is applied only when it is non-null, so a partial document leaves the
     * other local values alone. Speed, region, rating and languages are written whenever present,
     * while the three hide flags are written, and broadcast, only when they differ from the local
     * value.
     */
    public final void applyGlobalSettings(UserSettings userSettings) {
        SettingsStore local = storeFor(appContext, StorageType.LOCAL);
        if (userSettings.globalPodcastPlaybackSpeed != null) {
            local.setGlobalPlaybackSpeed(userSettings.globalPodcastPlaybackSpeed);
        }

        if (userSettings.podcastsRegionCode != null) {
            local.setRegionCode(userSettings.podcastsRegionCode);
        }

        if (userSettings.hasUserProvidedRatingForAndroid != null) {
            local.setUserProvidedRating(userSettings.hasUserProvidedRatingForAndroid);
        }

        if (userSettings.languagesToFilter != null) {
            local.setLanguagesToFilter(userSettings.languagesToFilter);
        }

        // The null check must come first, because comparing the Boolean with the local boolean
        // unboxes it and would throw on null. Example: remote true and local false stores true and
        // broadcasts LATEST; remote true and local true does nothing.
        if (userSettings.hideCompletedLatestEpisodes != null &&
                (userSettings.hideCompletedLatestEpisodes != local.isHideCompletedLatest())) {
            local.setHideCompletedLatest(userSettings.hideCompletedLatestEpisodes);
            broadcastUpdate(PlaybackState.LATEST, null, null);
        }

        if (userSettings.hideCompletedPopularEpisodes != null &&
                (userSettings.hideCompletedPopularEpisodes != local.isHideCompletedPopular())) {
            local.setHideCompletedPopular(userSettings.hideCompletedPopularEpisodes);
            broadcastUpdate(PlaybackState.POPULAR, null, null);
        }

        if (userSettings.hideCompletedOfflineEpisodes != null &&
                (userSettings.hideCompletedOfflineEpisodes != local.isHideCompletedOffline())) {
            local.setHideCompletedOffline(userSettings.hideCompletedOfflineEpisodes);
            // The offline list is refreshed through the PLAYLIST screen with the playlist id
            // "offline", not through a screen of its own.
            broadcastUpdate(PlaybackState.PLAYLIST, null, "offline");
        }
    }

    /**
     * A missing remote flag counts as false, so a playlist document without it turns hiding off
     * locally; the value is written and the screen notified only when it changes.
     */
    public final void applyPlaylistSettings(String playlistId, PlaylistSettings playlistSettings) {
        SettingsStore local = storeFor(appContext, StorageType.LOCAL);
        boolean hide = (playlistSettings.hideCompletedEpisodes != null) ?
                playlistSettings.hideCompletedEpisodes : false;
        if (hide != local.isHideCompletedForPlaylist(playlistId)) {
            local.setHideCompletedForPlaylist(hide, playlistId);
            broadcastUpdate(PlaybackState.PLAYLIST, null, playlistId);
        }
    }

    /**
     * Skip times and the hide flag are always applied, with missing values read as 0 or false; the
     * per-podcast speed is touched only when fineGrainedSpeedControl is present.
     */
    public final void applyPodcastSettings(String podcastId, PodcastSettings settings) {
        SettingsStore local = storeFor(appContext, StorageType.LOCAL);

        // A missing time becomes 0, the value syncPodcastSettings leaves out as unset, and it is
        // written even when the local value already matches.
        int introSkipTime = settings.podcastIntroSkipTime != null ?
                settings.podcastIntroSkipTime : 0;
        local.setIntroSkipTime(podcastId, introSkipTime);

        int outroSkipTime = settings.podcastOutroSkipTime != null ?
                settings.podcastOutroSkipTime : 0;
        local.setOutroSkipTime(podcastId, outroSkipTime);

        // Follows the same rule as for playlists: missing means false, and only a real change is
        // written and broadcast to the PODCAST screen with the podcast id.
        boolean hide = (settings.hideCompletedEpisodes != null) ?
                settings.hideCompletedEpisodes : false;
        if (hide != local.isHideCompletedForPodcast(podcastId)) {
            local.setHideCompletedForPodcast(hide, podcastId);
            broadcastUpdate(PlaybackState.PODCAST, podcastId, null);
        }

        if (settings.fineGrainedSpeedControl != null) {
            // Example: control true with speed 1.5 stores 1.5. Control true with no speed, or
            // control false, gives 0, which clears a stored speed. A speed of 0 arriving with
            // control true is also read as off.
            float speed = (settings.fineGrainedSpeedControl && settings.podcastPlaybackSpeed != null)
                    ? settings.podcastPlaybackSpeed : 0;
            if (speed != 0) {
                local.setPodcastPlaybackSpeed(podcastId, speed);
            } else {
                // Checking first avoids writing 0 when no local speed exists.
                if (local.getPodcastPlaybackSpeed(podcastId) != null) {
                    // Feature is off on this podcast and we have a speed set, so reset
                    local.setPodcastPlaybackSpeed(podcastId, 0);
                }
            }
        }
    }

    /**
     * Builds the user document from the local store's current values and saves it, then pushes the
     * per-podcast settings and after that the per-playlist flags.
     */
    public final void pushLocalSettings() {
        UserSettings userSettings = new UserSettings();
        SettingsStore local = storeFor(appContext, StorageType.LOCAL);
        userSettings.hasUserProvidedRatingForAndroid = local.hasUserProvidedRating();
        userSettings.globalPodcastPlaybackSpeed = local.getGlobalPlaybackSpeed();
        userSettings.podcastsRegionCode = local.getRegionCode();
        userSettings.hideCompletedLatestEpisodes = local.isHideCompletedLatest();
        userSettings.hideCompletedPopularEpisodes = local.isHideCompletedPopular();
        userSettings.hideCompletedOfflineEpisodes = local.isHideCompletedOffline();

        FirestoreSettings fs = FirestoreSettings.getInstance(appContext);
        fs.saveUserSettings(userSettings);

        // Each subscribed podcast's local settings are pushed.
        for (Object podcast : AppComponents.getInstance(appContext).getPodcastListStore(appContext).getSubscribedPodcasts()) {
            // Each entry is cast to the Podcast model, and its key serves as the podcast id.
            syncPodcastSettings(((com.dranerex.podcastguru.model.Podcast) podcast).getKey());
        }

        // Playlist flags are pushed from the success callback, so they are saved only once the
        // playlist infos are delivered; on failure a log entry is written and no playlist settings
        // reach Firestore.
        PlaylistStore.getInstance(appContext).loadPlaylistInfos(null,
                (value) -> {
                    for (PlaylistInfo playlistInfo : (List<PlaylistInfo>) value) {
                        syncPlaylistFlags(playlistInfo.getId());
                    }
                },
                (apiError) -> DebugLogger.error("PodcastGuru",
                        "storeLocalConfigToCloud: loadPlaylistInfos failed", (ApiError) apiError));

    }

    /**
     * Only a true flag is set, and false stays absent, which applyPlaylistSettings reads back as
     * false, so the round trip keeps the value. Example: a playlist hidden locally saves a
     * document with hideCompletedEpisodes true; otherwise the saved document has the field absent.
     */
    public final void syncPlaylistFlags(String playlistId) {
        PlaylistSettings settings = new PlaylistSettings();
        SettingsStore local = storeFor(appContext, StorageType.LOCAL);
        if (local.isHideCompletedForPlaylist(playlistId)) {
            settings.hideCompletedEpisodes = true;
        }
        FirestoreSettings.getInstance(appContext).savePlaylistSettings(playlistId, settings);
    }

    /**
     * Zero skip times and a false hide flag are left absent, matching how applyPodcastSettings
     * reads missing fields as 0 or false.
     */
    public final void syncPodcastSettings(String podcastId) {
        PodcastSettings podcastSettings = new PodcastSettings();
        SettingsStore local = storeFor(appContext, StorageType.LOCAL);
        int introSkipTime = local.getIntroSkipTime(podcastId);
        if (introSkipTime != 0) {
            podcastSettings.podcastIntroSkipTime = introSkipTime;
        }
        int outroSkipTime = local.getOutroSkipTime(podcastId);
        if (outroSkipTime != 0) {
            podcastSettings.podcastOutroSkipTime = outroSkipTime;
        }
        if (local.isHideCompletedForPodcast(podcastId)) {
            podcastSettings.hideCompletedEpisodes = true;
        }
        Float speed = local.getPodcastPlaybackSpeed(podcastId);
        // Example: a local speed of 1.25 sends control true with 1.25; null sends control false
        // with null; 0 sends control false with 0, which applyPodcastSettings turns into a reset.
        // The null check comes first because comparing the Float with 0f unboxes it.
        podcastSettings.fineGrainedSpeedControl = (speed != null && speed != 0f);
        podcastSettings.podcastPlaybackSpeed = speed;

        FirestoreSettings.getInstance(appContext).savePodcastSettings(podcastId, podcastSettings);
    }

    /**
     * Sends an in-process broadcast through LocalBroadcastManager; null ids are left out of the
     * intent, so receivers find those extras absent.
     */
    public final void broadcastUpdate(PlaybackState screen, String podcastId, String playlistId) {
        Intent intent = new Intent("screen_user_settings_update");
        intent.putExtra("screen_user_settings_screen", screen);
        if (podcastId != null) {
            intent.putExtra("screen_user_settings_podcast_id", podcastId);
        }
        if (playlistId != null) {
            intent.putExtra("screen_user_settings_playlist_id", playlistId);
        }
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    @Override
    public float getGlobalPlaybackSpeed() {
        // storeFor is called a second time only to name the store in the debug message.
        float speed = storeFor(appContext, storageType).getGlobalPlaybackSpeed();
        DebugLogger.debug("PodcastGuru", "reading global play speed: " + speed + " from " +
                storeFor(appContext, storageType));
        return speed;
    }

    /**
     * Writes the local store first and then Firestore, so the local value is already updated if
     * the Firestore call throws; the other two-store setters below use the same order.
     */
    @Override
    public void setGlobalPlaybackSpeed(float speed) {
        DebugLogger.debug("PodcastGuru", "setting global play speed: " + speed);
        storeFor(appContext, StorageType.LOCAL).setGlobalPlaybackSpeed(speed);
        storeFor(appContext, StorageType.FIRESTORE).setGlobalPlaybackSpeed(speed);
    }

    /**
     * May return null; applyPodcastSettings and syncPodcastSettings treat null as no per-podcast
     * speed.
     */
    @Override
    public Float getPodcastPlaybackSpeed(String podcastId) {
        return storeFor(appContext, storageType).getPodcastPlaybackSpeed(podcastId);
    }

    @Override
    public void setPodcastPlaybackSpeed(String podcastId, float speed) {
        storeFor(appContext, StorageType.LOCAL).setPodcastPlaybackSpeed(podcastId, speed);
        storeFor(appContext, StorageType.FIRESTORE).setPodcastPlaybackSpeed(podcastId, speed);
    }

    /**
     * Returns the selected store's LiveData object itself, so changing storageType later does not
     * redirect an object already handed out.
     */
    @Override
    public androidx.lifecycle.MutableLiveData getLanguagesToFilterLiveData() {
        return storeFor(appContext, storageType).getLanguagesToFilterLiveData();
    }

    @Override
    public void setHideCompletedLatest(boolean hide) {
        storeFor(appContext, StorageType.LOCAL).setHideCompletedLatest(hide);
        storeFor(appContext, StorageType.FIRESTORE).setHideCompletedLatest(hide);
    }

    @Override
    public boolean isHideCompletedLatest() {
        return storeFor(appContext, StorageType.LOCAL).isHideCompletedLatest();
    }

    @Override
    public void setHideCompletedPopular(boolean hide) {
        storeFor(appContext, StorageType.LOCAL).setHideCompletedPopular(hide);
        storeFor(appContext, StorageType.FIRESTORE).setHideCompletedPopular(hide);
    }

    @Override
    public boolean isHideCompletedPopular() {
        return storeFor(appContext, StorageType.LOCAL).isHideCompletedPopular();
    }

    @Override
    public void setHideCompletedOffline(boolean hide) {
        storeFor(appContext, StorageType.LOCAL).setHideCompletedOffline(hide);
        storeFor(appContext, StorageType.FIRESTORE).setHideCompletedOffline(hide);
    }

    @Override
    public boolean isHideCompletedOffline() {
        return storeFor(appContext, StorageType.LOCAL).isHideCompletedOffline();
    }

    @Override
    public void setRegionCode(String code) {
        storeFor(appContext, StorageType.LOCAL).setRegionCode(code);
        storeFor(appContext, StorageType.FIRESTORE).setRegionCode(code);
    }

    @Override
    public String getRegionCode() {
        return storeFor(appContext, storageType).getRegionCode();
    }

    @Override
    public void setUserProvidedRating(boolean b) {
        storeFor(appContext, StorageType.LOCAL).setUserProvidedRating(b);
        storeFor(appContext, StorageType.FIRESTORE).setUserProvidedRating(b);
    }

    @Override
    public boolean hasUserProvidedRating() {
        return storeFor(appContext, storageType).hasUserProvidedRating();
    }

    @Override
    public void setOutroSkipTime(String podcastId, int time) {
        storeFor(appContext, StorageType.LOCAL).setOutroSkipTime(podcastId, time);
        storeFor(appContext, StorageType.FIRESTORE).setOutroSkipTime(podcastId, time);
    }

    @Override
    public int getOutroSkipTime(String podcastId) {
        return storeFor(appContext, storageType).getOutroSkipTime(podcastId);
    }

    @Override
    public void setIntroSkipTime(String podcastId, int time) {
        storeFor(appContext, StorageType.LOCAL).setIntroSkipTime(podcastId, time);
        storeFor(appContext, StorageType.FIRESTORE).setIntroSkipTime(podcastId, time);
    }

    @Override
    public int getIntroSkipTime(String podcastId) {
        return storeFor(appContext, storageType).getIntroSkipTime(podcastId);
    }

    /**
     * No method in this class writes this value; it is read from the local store only.
     */
    @Override
    public int getSkipBackStepSeconds() {
        return storeFor(appContext, StorageType.LOCAL).getSkipBackStepSeconds();
    }

    /**
     * Asks both stores to update, local first; compare updateRemotePodcastSettings, which reaches
     * Firestore alone.
     */
    @Override
    public void updatePodcastSettings(String podcastId) {
        storeFor(appContext, StorageType.LOCAL).updatePodcastSettings(podcastId);
        storeFor(appContext, StorageType.FIRESTORE).updatePodcastSettings(podcastId);
    }

    /**
     * Resets the podcast in both stores, local first, unlike resetRemotePodcastSettings.
     */
    @Override
    public void resetPodcastSettings(String podcastId) {
        storeFor(appContext, StorageType.LOCAL).resetPodcastSettings(podcastId);
        storeFor(appContext, StorageType.FIRESTORE).resetPodcastSettings(podcastId);
    }

    @Override
    public boolean isHideCompletedForPodcast(String podcastId) {
        return storeFor(appContext, StorageType.LOCAL).isHideCompletedForPodcast(podcastId);
    }

    /**
     * Goes only to Firestore; the local store is not changed.
     */
    @Override
    public void updateRemotePodcastSettings(String podcastId) {
        storeFor(appContext, StorageType.FIRESTORE).updateRemotePodcastSettings(podcastId);
    }

    /**
     * Goes only to Firestore; the local podcast settings stay as they are.
     */
    @Override
    public void resetRemotePodcastSettings(String podcastId) {
        storeFor(appContext, StorageType.FIRESTORE).resetRemotePodcastSettings(podcastId);
    }

    @Override
    public boolean isHideCompletedForPlaylist(String playlistId) {
        return storeFor(appContext, StorageType.LOCAL).isHideCompletedForPlaylist(playlistId);
    }

    @Override
    public void setHideCompletedForPlaylist(boolean hide, String playlistId) {
        storeFor(appContext, StorageType.LOCAL).setHideCompletedForPlaylist(hide, playlistId);
        storeFor(appContext, StorageType.FIRESTORE).setHideCompletedForPlaylist(hide, playlistId);
    }

    @Override
    public void setHideCompletedForPodcast(boolean hide, String podcastId) {
        storeFor(appContext, StorageType.LOCAL).setHideCompletedForPodcast(hide, podcastId);
        storeFor(appContext, StorageType.FIRESTORE).setHideCompletedForPodcast(hide, podcastId);
    }

    /**
     * Only the local store is cleared and the Firestore copy stays, so a later non-empty
     * user-settings update is copied back into the local store by configListener.
     */
    @Override
    public void clear() {
        storeFor(appContext, StorageType.LOCAL).clear();
    }

    @Override
    public void setLanguagesToFilter(Collection langs) {
        storeFor(appContext, StorageType.LOCAL).setLanguagesToFilter(langs);
        storeFor(appContext, StorageType.FIRESTORE).setLanguagesToFilter(langs);
    }

    @Override
    public void addLanguageFilter(String language) {
        storeFor(appContext, StorageType.LOCAL).addLanguageFilter(language);
        storeFor(appContext, StorageType.FIRESTORE).addLanguageFilter(language);
    }

    @Override
    public void removeLanguageFilter(String language) {
        storeFor(appContext, StorageType.LOCAL).removeLanguageFilter(language);
        storeFor(appContext, StorageType.FIRESTORE).removeLanguageFilter(language);
    }
}
