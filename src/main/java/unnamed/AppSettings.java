/*
 * Stores and reads the app's user settings as typed values over the default SharedPreferences,
 * mostly through getPreferences() and partly through the Prefs helper, with one process-wide
 * instance from getInstance. Enum settings are saved either by name or by a value string and
 * parsed back with either a fallback or a failure call. Ordered id lists are saved as comma-joined
 * strings. The methods that update the podcast order share this object's lock and write nothing
 * unless the library sort is USER_CUSTOM, and switching away from that sort clears the saved
 * order. Subscription changes go through setSubscribed, which may toggle the download manager key
 * and then notifies listeners on the main thread.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.GenreTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Settings store over the default SharedPreferences. Writes use apply(), so later reads in this
 * process see them at once while the disk write happens asynchronously. Several accessors share a
 * key under different names: isShowPlayed and isSignInRequired both read the cloud sync key, for
 * example. Check the key, not the method name, before changing one.
 */
public class AppSettings extends PodcastSettings {

    /**
     * Application context rather than the caller's, since the instance is kept in a static field
     * for the life of the process.
     */
    public final Context context;
    /**
     * Created lazily by getInstance; the constructor is public too, and an object built directly
     * uses the same preferences but has its own listener list.
     */
    public static AppSettings instance = null;
    /**
     * Raw list of Consumer callbacks that notifyListeners calls with the current isSubscribed
     * value.
     */
    public final List listeners = new ArrayList();

    /**
     * Synchronized on the class so two first calls on different threads create only one instance;
     * the context passed to later calls is ignored.
     */
    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    /**
     * Each construction, including the first getInstance call in a process, clears the
     * hide-mini-player flag, so that flag never survives into a new instance.
     */
    public AppSettings(Context context) {
        this.context = context.getApplicationContext();
        setHideMiniPlayerUntilNextPlay(false);
    }

    /**
     * Looked up on every call rather than cached; each accessor below calls it once per read or
     * write.
     */
    public final SharedPreferences getPreferences() {
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns an empty LiveData at once; the repository callback later sets it to a success or to
     * a failure carrying the database error.
     */
    @Override
    public androidx.lifecycle.LiveData resetDownloadSettings() {
        androidx.lifecycle.MutableLiveData liveValue = new androidx.lifecycle.MutableLiveData();
        AppComponents.getInstance().getEpisodeRepository(context).resetEpisodesDownloadTime(null, (Consumer<DbResult<Void>>) dbResult -> {
            // Runs before the result check, so the preference defaults are restored even when
            // resetting the episode download times fails.
            resetDownloadDefaults();
            if (dbResult.isSuccess()) {
                liveValue.setValue(DbResult.success(null));
            } else {
                liveValue.setValue(DbResult.failure(dbResult.getError()));
            }
        });
        return liveValue;
    }

    /**
     * This overwrites any user choices. It turns download-all-new on, sets both deletion modes to
     * WITH_DELAY and sets 3 completed keep days. It also stores 14 under
     * dl_manager_uncompleted_keep_days through setUncompletedKeepDays.
     */
    public final void resetDownloadDefaults() {
        // The download manager key is left as it is, so isDownloadAllNewEnabled and both deletion
        // getters still report off while that key is false.
        setDownloadAllNew(true);
        setCompletedDeletionMode(DownloadDeletePolicy.WITH_DELAY);
        setCompletedKeepDays(3);
        setDeletePolicy(DeletePolicy.WITH_DELAY);
        setUncompletedKeepDays(14);
    }

    /**
     * The sort order is stored as the enum name; a missing key gives MOST_LISTENED, and a name
     * that matches no constant is logged and also gives MOST_LISTENED.
     */
    @Override
    public synchronized PodcastSortOrder getPodcastSortOrder() {
        PodcastSortOrder sortOrder;
        String json = Prefs.getString(context, "library_tab_sort_mode", PodcastSortOrder.MOST_LISTENED.name());
        try {
            sortOrder = PodcastSortOrder.valueOf(json);
        } catch (IllegalArgumentException e) {
            DebugLogger.error("PodcastGuru", "Unrecognized Library tab sort mode: " + json);
            sortOrder = PodcastSortOrder.MOST_LISTENED;
        }
        return sortOrder;
    }

    @Override
    public synchronized void setLibrarySortMode(PodcastSortOrder sortOrder) {
        // Leaving USER_CUSTOM discards the saved manual order, so switching back later starts from
        // an empty order that updatePodcastOrder then fills.
        if (sortOrder != PodcastSortOrder.USER_CUSTOM && getPodcastOrder().length != 0) {
            setPodcastOrder(Collections.EMPTY_LIST);
        }
        Prefs.putString(context, "library_tab_sort_mode", sortOrder.name());
    }

    /**
     * Same storage and fallback scheme as the podcast sort, with ALPHABETICAL as both the default
     * and the fallback.
     */
    @Override
    public EpisodeSortOrder getEpisodeSortOrder() {
        EpisodeSortOrder episodeSortOrder;
        String json = Prefs.getString(context, "playlists_tab_sort_mode", EpisodeSortOrder.ALPHABETICAL.name());
        try {
            episodeSortOrder = EpisodeSortOrder.valueOf(json);
        } catch (IllegalArgumentException e) {
            DebugLogger.error("PodcastGuru", "Unrecognized Playlists tab sort mode: " + json);
            episodeSortOrder = EpisodeSortOrder.ALPHABETICAL;
        }
        return episodeSortOrder;
    }

    @Override
    public void setEpisodeSortOrder(EpisodeSortOrder sortOrder) {
        Prefs.putString(context, "playlists_tab_sort_mode", sortOrder.name());
    }

    @Override
    public String[] getPlaylistOrder() {
        // An empty or missing value returns an empty array, because splitting "" would give one
        // empty id; "a,b" gives [a, b].
        String order = Prefs.getString(context, "playlists_playlist_order", "");
        if (TextUtils.isEmpty(order)) {
            return new String[0];
        }
        return order.split(",");
    }

    @Override
    public void setPlaylistOrder(List list) {
        Prefs.putString(context, "playlists_playlist_order", TextUtils.join(",", list));
    }

    @Override
    public synchronized String[] getPodcastOrder() {
        // Same comma format as the playlist order; the set and update methods below read and write
        // it under this object's lock.
        String order = Prefs.getString(context, "library_podcast_order", "");
        if (order.isEmpty()) {
            return new String[0];
        }
        return order.split(",");
    }

    @Override
    public synchronized void setPodcastOrder(List list) {
        Prefs.putString(context, "library_podcast_order", TextUtils.join(",", list));
    }

    @Override
    public GenreTag getLibraryGenreFilter() {
        String string = getPreferences().getString("library_genre_to_filter", null);
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        try {
            return (GenreTag) JsonUtils.fromJson(string, GenreTag.class);
        } catch (JsonSyntaxException e) {
            DebugLogger.error("PodcastGuru", "GenreTag parsing error", e);
            return null;
        }
    }

    @Override
    public void setLibraryGenreFilter(GenreTag genreTag) {
        if (genreTag == null) {
            getPreferences().edit().remove("library_genre_to_filter").apply();
        } else {
            getPreferences().edit().putString("library_genre_to_filter", JsonUtils.toJson(genreTag)).apply();
        }
    }

    @Override
    public GenreTag getLatestGenreFilter() {
        String string = getPreferences().getString("latest_genre_to_filter", null);
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        try {
            return (GenreTag) JsonUtils.fromJson(string, GenreTag.class);
        } catch (JsonSyntaxException e) {
            DebugLogger.error("PodcastGuru", "GenreTag parsing error", e);
            return null;
        }
    }

    @Override
    public void setLatestGenreFilter(GenreTag genreTag) {
        if (genreTag == null) {
            getPreferences().edit().remove("latest_genre_to_filter").apply();
        } else {
            getPreferences().edit().putString("latest_genre_to_filter", JsonUtils.toJson(genreTag)).apply();
        }
    }

    @Override
    public synchronized void updatePodcastOrder(Set set) {
        if (getPodcastSortOrder() != PodcastSortOrder.USER_CUSTOM) {
            return;
        }
        List current = Arrays.asList(getPodcastOrder());
        // A new list is built because Arrays.asList is fixed-size and the loop below appends to
        // it.
        List list = (List) current.stream().filter(set::contains).collect(Collectors.toList());
        // A shorter filtered list means at least one saved id is no longer in the set.
        boolean changed = list.size() != current.size();
        HashSet known = new HashSet(list);
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            if (!known.contains(id)) {
                list.add(id);
                changed = true;
            }
        }
        // Nothing is written when every saved id survived and no id was new.
        if (changed) {
            setPodcastOrder(list);
        }
    }

    @Override
    public void removeFromPodcastOrder(List list) {
        synchronized (this) {
            if (getPodcastSortOrder() != PodcastSortOrder.USER_CUSTOM) {
                return;
            }
            List current = Arrays.asList(getPodcastOrder());
            List updated = new ArrayList(current);
            updated.removeAll(list);
            if (updated.size() == current.size()) {
                return;
            }
            setPodcastOrder(updated);
        }
    }

    @Override
    public void addToPodcastOrder(String id) {
        synchronized (this) {
            if (getPodcastSortOrder() != PodcastSortOrder.USER_CUSTOM) {
                return;
            }
            List current = Arrays.asList(getPodcastOrder());
            if (current.contains(id)) {
                return;
            }
            // Copied into an ArrayList because the list from Arrays.asList cannot grow.
            List updated = new ArrayList(current);
            updated.add(id);
            setPodcastOrder(updated);
        }
    }

    // Listeners are always notified on the main thread.
    public final void notifyListeners() {
        // Off the main thread the call re-posts itself and returns, so listeners run later and see
        // isSubscribed as it is then, not as it was at the call.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppSettings settings = this;
            AndroidUtils.postToMainThread(() -> settings.notifyListeners());
            return;
        }
        boolean subscribed = isSubscribed();
        // The loop iterates the list directly, so a listener must not add or remove listeners from
        // inside its callback.
        for (Consumer consumer : (List<Consumer>) this.listeners) {
            consumer.accept(Boolean.valueOf(subscribed));
        }
    }

    @Override
    public void suppressCloudSyncOffWarning() {
        // Stores a deadline one week ahead (604800000 ms is 7 × 86400000); isDarkMode stays false
        // until that time passes.
        getPreferences().edit().putLong("suppress_cloud_sync_off_warning_time", System.currentTimeMillis() + 604800000L).apply();
    }

    @Override
    public int getDaysUntilRatingPrompt(int i) {
        // Days left until the stored deadline, truncated toward zero: a deadline 36 hours ahead
        // gives 1, one 30 hours past gives -1. With no stored deadline the default is now plus i
        // days, which gives about i.
        return (int) ((getPreferences().getLong("key_timestamp_wait_rating_prompt", System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(i, TimeUnit.DAYS)) - System.currentTimeMillis()) / 86400000);
    }

    public final boolean getBooleanPref(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    @Override
    public void setHideMiniPlayerUntilNextPlay(boolean enabled) {
        getPreferences().edit().putBoolean("hide_mini_player_until_next_play", enabled).apply();
    }

    @Override
    public int getCompletedKeepEpisodeCount() {
        // Default 1 when unset; the uncompleted counterpart has its own key with the same default.
        return getPreferences().getInt("dl_manager_completed_keep_ep_count", 1);
    }

    @Override
    public void setCompletedKeepEpisodeCount(int count) {
        getPreferences().edit().putInt("dl_manager_completed_keep_ep_count", count).apply();
    }

    @Override
    public boolean isNotificationsEnabled() {
        return getBooleanPref(context.getString(R.string.pref_notifications_enabled_key), true);
    }

    @Override
    public boolean isAutoDownloadOnWifiOnly() {
        // Goes through getDownloadSettings, so a stored value that matches no mode reaches that
        // method's failure call instead of returning false.
        return getDownloadSettings() == AutoDownloadMode.ONLY_ON_WIFI;
    }

    @Override
    public void setCloudSyncEnabled(boolean enabled) {
        // Turning this on makes isDarkMode return false, since it checks this key through
        // isShowPlayed.
        getPreferences().edit().putBoolean(context.getString(R.string.pref_enable_cloud_sync_key), enabled).apply();
    }

    @Override
    public boolean isSubtitlesEnabled() {
        return getPreferences().getBoolean("subtitles_display_enabled", false);
    }

    @Override
    public boolean isDownloadManagerAutomatic() {
        // Defaults to true when unset, unlike most flags here.
        return getPreferences().getBoolean("dl_manager_automatic", true);
    }

    @Override
    public boolean isLargeGridIcons() {
        return getBooleanPref("use_large_grid_icons", false);
    }

    @Override
    public boolean isAutoDownloadAlwaysAllowed() {
        return getDownloadSettings() == AutoDownloadMode.ALWAYS_ALLOWED;
    }

    @Override
    public void setDownloadManagerAutomatic(boolean enabled) {
        getPreferences().edit().putBoolean("dl_manager_automatic", enabled).apply();
    }

    @Override
    public void setSubtitlesEnabled(boolean enabled) {
        getPreferences().edit().putBoolean("subtitles_display_enabled", enabled).apply();
    }

    @Override
    public boolean isExternalStorageEnabled() {
        return getBooleanPref(context.getString(R.string.pref_use_external_storage_key), false);
    }

    @Override
    public void setUncompletedKeepDays(int days) {
        getPreferences().edit().putInt("dl_manager_uncompleted_keep_days", days).apply();
    }

    @Override
    public void setUncompletedKeepEpisodeCount(int count) {
        getPreferences().edit().putInt("dl_manager_uncompleted_keep_ep_count", count).apply();
    }

    @Override
    public boolean isDownloadAllNewEnabled() {
        return isSkipSilence() && getPreferences().getBoolean("dl_manager_download_all_new", false);
    }

    @Override
    public int getCompletedKeepDays() {
        return getPreferences().getInt("dl_manager_completed_keep_days", 1);
    }

    @Override
    public void setCompletedKeepDays(int days) {
        getPreferences().edit().putInt("dl_manager_completed_keep_days", days).apply();
    }

    @Override
    public DeletePolicy getDeletePolicy() {
        if (!isSkipSilence()) {
            return DeletePolicy.DONT_DELETE;
        }
        return DeletePolicy.fromValue(getPreferences().getString("dl_manager_uncompleted_deletion_mode", null));
    }

    @Override
    public void setDeletePolicy(DeletePolicy deletePolicy) {
        getPreferences().edit().putString("dl_manager_uncompleted_deletion_mode", deletePolicy.getValue()).apply();
    }

    @Override
    public int getUpdateFrequency() {
        // The value is stored as a decimal string, default 8. A non-numeric value throws
        // NumberFormatException to the caller. setUpdateFrequency writes this key.
        return Integer.parseInt(getPreferences().getString(context.getString(R.string.pref_update_freq_key), "8"));
    }

    @Override
    public DownloadDeletePolicy getDeleteMode() {
        if (!isSkipSilence()) {
            return DownloadDeletePolicy.DONT_DELETE;
        }
        return DownloadDeletePolicy.fromValue(getPreferences().getString("dl_manager_completed_deletion_mode", null));
    }

    @Override
    public void setCompletedDeletionMode(DownloadDeletePolicy downloadDeletePolicy) {
        getPreferences().edit().putString("dl_manager_completed_deletion_mode", downloadDeletePolicy.getValue()).apply();
    }

    @Override
    public int getSkipBackStep() {
        return getStepPref(R.string.pref_skip_back_step_key, 10);
    }

    @Override
    public int getSkipForwardStep() {
        return getStepPref(R.string.pref_skip_forward_step_key, 30);
    }

    /**
     * The settings screen stores skip steps as text; unreadable values fall back to the default.
     */
    public final int getStepPref(int keyId, int defaultSeconds) {
        try {
            // A missing key yields the default as text, "10" for example, which parses back to 10;
            // text such as "ten" is caught and also gives the default.
            return Integer.parseInt(getPreferences().getString(context.getString(keyId), String.valueOf(defaultSeconds)));
        } catch (NumberFormatException e) {
            return defaultSeconds;
        }
    }

    @Override
    public int getUncompletedKeepEpisodeCount() {
        return getPreferences().getInt("dl_manager_uncompleted_keep_ep_count", 1);
    }

    @Override
    public boolean isDarkMode() {
        return isSubscribed() && !isShowPlayed() && getPreferences().getLong("suppress_cloud_sync_off_warning_time", 0L) < System.currentTimeMillis();
    }

    @Override
    public void setDaysUntilRatingPrompt(int i) {
        // Stores an absolute deadline of now plus i days, which getDaysUntilRatingPrompt turns back into days
        // left.
        getPreferences().edit().putLong("key_timestamp_wait_rating_prompt", System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(i, TimeUnit.DAYS)).apply();
    }

    @Override
    public AutoDownloadMode getDownloadSettings() {
        String string = context.getString(R.string.pref_auto_download_key);
        String value = getPreferences().getString(string, context.getString(R.string.pref_auto_download_default_value));
        AutoDownloadMode mode = AutoDownloadMode.fromValue(context, value);
        if (mode != null) {
            return mode;
        }
        IllegalStateHelper.fail("Could not find preference value for '", string, "'");
        return null;
    }

    @Override
    public void setDownloadSettingsValue(AutoDownloadMode mode) {
        String string = context.getString(R.string.pref_auto_download_key);
        getPreferences().edit().putString(string, mode.getValue()).apply();
    }

    // Older versions stored the library genre filter as a plain string.
    @Override
    public void onUpgrade(int oldVersion, int newVersion) {
        // Runs only when upgrading from a version below 1026; the text is wrapped as a CUSTOM
        // GenreTag and rewritten as JSON under the same key, which getLibraryGenreFilter then
        // parses.
        if (oldVersion < 1026) {
            String string = getPreferences().getString("library_genre_to_filter", null);
            if (!TextUtils.isEmpty(string)) {
                setLibraryGenreFilter(new GenreTag(GenreTag.TagType.CUSTOM, string));
            }
        }
    }

    /**
     * Writes the key that isSkipSilence reads; setSubscribed calls this when the subscription is
     * lost or regained.
     */
    public void setDownloadManagerEnabled(boolean enabled) {
        getPreferences().edit().putBoolean(context.getString(R.string.pref_enable_dl_manager_key), enabled).apply();
    }

    @Override
    public boolean isSkipSilence() {
        return getPreferences().getBoolean(context.getString(R.string.pref_enable_dl_manager_key), false);
    }

    @Override
    public void setHasSubscriptions(boolean enabled) {
        getPreferences().edit().putBoolean("user_has_subs", enabled).apply();
    }

    @Override
    public boolean isShowPlayed() {
        return getPreferences().getBoolean(context.getString(R.string.pref_enable_cloud_sync_key), false);
    }

    @Override
    public void setLargeGridIcons(boolean enabled) {
        getPreferences().edit().putBoolean("use_large_grid_icons", enabled).apply();
    }

    @Override
    public boolean isSignInCheckEnabled() {
        return AppConfig.getBoolean("enable_sign_in_check", false);
    }

    @Override
    public boolean isSignInRequired() {
        return getPreferences().getBoolean(context.getString(R.string.pref_enable_cloud_sync_key), false);
    }

    @Override
    public boolean isGroupLatestByPodcast() {
        return getPreferences().getBoolean("group_latest_episodes_by_podcast", false);
    }

    @Override
    public void setShowNewEpisodeCount(boolean enabled) {
        Prefs.putBoolean(context, "show_new_episode_count", enabled);
    }

    @Override
    public void setRefreshing(boolean enabled) {
        getPreferences().edit().putBoolean("DEBUG_MODE_ENABLED", enabled).apply();
        if (enabled) {
            getPreferences().edit().putLong("DEBUG_MODE_ENABLE_TIME", System.currentTimeMillis()).apply();
            DebugLogger.configure(AppConfig.getRemoteLoggerEndpoint(), AppConfig.getPgGcfApiKey(), getTitle());
            return;
        }
        DebugLogger.reset();
    }

    @Override
    public String getDarkModeValue() {
        return getPreferences().getString(context.getString(R.string.pref_dark_mode_key), context.getString(R.string.pref_dark_theme_never_value));
    }

    @Override
    public int getUncompletedKeepDays() {
        return getPreferences().getInt("dl_manager_uncompleted_keep_days", 1);
    }

    @Override
    public boolean isSubscribed() {
        return getPreferences().getBoolean("user_is_vip_enrolled", false);
    }

    @Override
    public void setSubscribed(boolean enabled) {
        getPreferences().edit().putBoolean("user_is_vip_enrolled", enabled).apply();
        if (!enabled) {
            if (isSkipSilence()) {
                setDownloadManagerEnabled(false);
                Prefs.putBoolean(context, "KEY_ADM_DISABLED_LOST_VIP", true);
            }
        } else if (Prefs.getBoolean(context, "KEY_ADM_DISABLED_LOST_VIP", false)) {
            setDownloadManagerEnabled(true);
            Prefs.putBoolean(context, "KEY_ADM_DISABLED_LOST_VIP", false);
        }
        notifyListeners();
    }

    @Override
    public boolean hasSubscriptions() {
        return getPreferences().getBoolean("user_has_subs", false);
    }

    // Debug mode switches itself off 30 days after it was enabled.
    @Override
    public boolean isFirstRun() {
        // Returns the debug-mode flag, after first checking whether it has expired.
        boolean enabled = getPreferences().getBoolean("DEBUG_MODE_ENABLED", false);
        if (enabled) {
            long enableTime = getPreferences().getLong("DEBUG_MODE_ENABLE_TIME", 0L);
            // A zero time would make the elapsed time huge and end debug mode on its first check,
            // so the window starts at this read instead.
            if (enableTime == 0) {
                enableTime = System.currentTimeMillis();
                getPreferences().edit().putLong("DEBUG_MODE_ENABLE_TIME", enableTime).apply();
            }
            if (System.currentTimeMillis() - enableTime > 2592000000L) {
                // Expiry goes through setRefreshing(false), so the flag is cleared and DebugLogger
                // is reset too.
                setRefreshing(false);
                return false;
            }
        }
        return enabled;
    }

    @Override
    public boolean isConfigLoaded() {
        return getPreferences().getBoolean("remote_config_cached", false);
    }

    @Override
    public void setConfigLoaded(boolean enabled) {
        getPreferences().edit().putBoolean("remote_config_cached", enabled).apply();
    }

    @Override
    public boolean isGroupOfflineByPodcast() {
        return getPreferences().getBoolean("group_offline_episodes_by_podcast", false);
    }

    @Override
    public void setGroupByPodcast(boolean groupByPodcast) {
        getPreferences().edit().putBoolean("group_offline_episodes_by_podcast", groupByPodcast).apply();
    }

    @Override
    public DarkModeOption getDarkModeOption() {
        String string = context.getString(R.string.pref_dark_mode_key);
        String value = getDarkModeValue();
        DarkModeOption mode = DarkModeOption.fromValue(context, value);
        if (mode != null) {
            return mode;
        }
        IllegalStateHelper.fail("Could not find preference value for '", string, "'");
        return null;
    }

    @Override
    public void setDownloadAllNew(boolean enabled) {
        getPreferences().edit().putBoolean("dl_manager_download_all_new", enabled).apply();
    }

    @Override
    public boolean isExoPlayerEnabled() {
        return getPreferences().getBoolean(context.getString(R.string.pref_enable_exoplayer_key), true);
    }

    @Override
    public boolean isHideMiniPlayerUntilNextPlay() {
        return getPreferences().getBoolean("hide_mini_player_until_next_play", false);
    }

    @Override
    public boolean isHistoryPlaylistEnabled() {
        return getPreferences().getBoolean("history_playlist_enabled", true);
    }

    @Override
    public void setHistoryPlaylistEnabled(boolean enabled) {
        getPreferences().edit().putBoolean("history_playlist_enabled", enabled).apply();
    }

    @Override
    public void setNotificationsEnabled(boolean enabled) {
        getPreferences().edit().putBoolean(context.getString(R.string.pref_notifications_enabled_key), enabled).apply();
    }

    @Override
    public boolean isBackgroundDataWarningDismissed() {
        return getPreferences().getBoolean("user_hates_background_data", false);
    }

    @Override
    public void setBackgroundDataWarningDismissed(boolean enabled) {
        getPreferences().edit().putBoolean("user_hates_background_data", enabled).apply();
    }

    @Override
    public boolean isLatestFilterEnabled() {
        return getPreferences().getBoolean("latest_filter_enabled", true);
    }

    @Override
    public void setLatestFilterEnabled(boolean enabled) {
        getPreferences().edit().putBoolean("latest_filter_enabled", enabled).apply();
    }

    @Override
    public long getLastInvocationTime() {
        return getPreferences().getLong("last_instabug_invocation_time", 0L);
    }

    @Override
    public void setLastInvocationTime(long time) {
        getPreferences().edit().putLong("last_instabug_invocation_time", time).apply();
    }

    @Override
    public String getV4VSenderId() {
        String string = getPreferences().getString("v4v_sender_id", null);
        if (string != null) {
            return string;
        }
        String uuid = UUID.randomUUID().toString();
        getPreferences().edit().putString("v4v_sender_id", uuid).apply();
        return uuid;
    }

    @Override
    public String getTitle() {
        return getPreferences().getString("firebase_user_id", null);
    }

    @Override
    public void setUserId(String userId) {
        getPreferences().edit().putString("firebase_user_id", userId).apply();
    }

    @Override
    public String getV4VSenderName() {
        return getPreferences().getString(context.getString(R.string.pref_v4v_sender_name_key), null);
    }

    @Override
    public void setGroupLatestByPodcast(boolean enabled) {
        getPreferences().edit().putBoolean("group_latest_episodes_by_podcast", enabled).apply();
    }

    @Override
    public boolean isIntroShown() {
        return getPreferences().getBoolean("intro_was_presented", false);
    }

    @Override
    public void setIntroShown(boolean enabled) {
        getPreferences().edit().putBoolean("intro_was_presented", enabled).apply();
    }

    @Override
    public void setGroupOfflineByPodcast(boolean enabled) {
        getPreferences().edit().putBoolean("group_offline_episodes_by_podcast", enabled).apply();
    }

    @Override
    public boolean isLibraryFilterEnabled() {
        return getPreferences().getBoolean("library_filter_enabled", true);
    }

    @Override
    public void setLibraryFilterEnabled(boolean enabled) {
        getPreferences().edit().putBoolean("library_filter_enabled", enabled).apply();
    }

    @Override
    public boolean isAutoplayOn() {
        return getBooleanPref(context.getString(R.string.pref_enable_autoplay_key), true);
    }

    @Override
    public String getSearchEngine() {
        return getPreferences().getString("pref_search_index", AppConfig.getDefaultSearchEngine());
    }

    @Override
    public void setSearchEngine(String value) {
        getPreferences().edit().putString("pref_search_index", value).apply();
    }

    @Override
    public void clearUserId() {
        getPreferences().edit().remove("firebase_user_id").apply();
    }

    @Override
    public boolean isBackgroundRestrictedWarningDismissed() {
        return getPreferences().getBoolean("user_hates_background_execution", false);
    }

    @Override
    public void setBackgroundRestrictedWarningDismissed(boolean enabled) {
        getPreferences().edit().putBoolean("user_hates_background_execution", enabled).apply();
    }

    @Override
    public boolean isQueueModeEnabled() {
        return getPreferences().getBoolean(context.getString(R.string.pref_enable_queue_mode_key), false);
    }

    @Override
    public int getDefaultBoostAmount() {
        String string = getPreferences().getString(context.getString(R.string.pref_v4v_default_boost_amount_key), "1000");
        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            DebugLogger.error("PodcastGuru", "Wrong v4v default boost value format: " + string);
            return 1000;
        }
    }

    @Override
    public int getSkipForwardSeconds() {
        String string = getPreferences().getString(context.getString(R.string.pref_skip_forward_step_key), "30");
        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            DebugLogger.error("PodcastGuru", "Wrong skip forward step value format: " + string);
            return 30;
        }
    }

    @Override
    public void setUpdateFrequency(int frequency) {
        getPreferences().edit().putString(context.getString(R.string.pref_update_freq_key), Integer.toString(frequency)).apply();
    }

    @Override
    public int getSkipBackSeconds() {
        String string = getPreferences().getString(context.getString(R.string.pref_skip_back_step_key), "10");
        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            DebugLogger.error("PodcastGuru", "Wrong skip back step value format: " + string);
            return 10;
        }
    }

    @Override
    public boolean isShowNewEpisodeCount() {
        return Prefs.getBoolean(context, "show_new_episode_count", false);
    }

    @Override
    public void addListener(Consumer consumer) {
        // An equal listener is registered only once; removeListener removes it.
        if (!this.listeners.contains(consumer)) {
            this.listeners.add(consumer);
        }
    }

    @Override
    public void removeListener(Consumer consumer) {
        this.listeners.remove(consumer);
    }

    @Override
    public boolean isAutoDownloadEnabledForPodcast(String podcastId) {
        return getPreferences().getBoolean(context.getString(R.string.pref_podcast_auto_download_key) + podcastId, false);
    }

    @Override
    public void setAutoDownloadEnabledForPodcast(String podcastId, boolean enabled) {
        getPreferences().edit().putBoolean(context.getString(R.string.pref_podcast_auto_download_key) + podcastId, enabled).apply();
    }
}
