/*
 * Abstract contract for the app's user settings. It covers skip intervals, auto-download and
 * episode deletion rules, library and latest-episode sorting and genre filters, theme, sign-in and
 * cloud sync flags, podcast and playlist ordering, and change listeners. The only concrete logic
 * is the refresh-interval label lookup and the nested enums. Those enums map stored strings back
 * to constants and fall back to DONT_DELETE for any string they do not know.
 */
package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.GenreTag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public abstract class PodcastSettings {
    public abstract AutoDownloadMode getDownloadSettings();

    public abstract void setLibraryFilterEnabled(boolean enabled);

    public abstract int getSkipBackSeconds();

    public abstract void setLibrarySortMode(PodcastSortOrder podcastSortOrder);

    public abstract int getSkipForwardSeconds();

    public abstract void setLatestGenreFilter(GenreTag genreTag);

    public abstract int getUncompletedKeepEpisodeCount();

    public abstract int getSkipBackStep();

    public abstract int getSkipForwardStep();

    public abstract void setHasSubscriptions(boolean hasSubscriptions);

    public abstract DeletePolicy getDeletePolicy();

    public abstract void setEpisodeSortOrder(EpisodeSortOrder episodeSortOrder);

    /**
     * Turns a refresh interval in hours into a localized label. Only -1, 2, 4, 8, 12, 24 and 168
     * have one; every other value, including 0, returns null, so callers must handle a null label.
     * For example, 6 returns null, while 168, which is seven days of hours, returns the
     * pref_freq_168h string.
     */
    public String getFrequencyLabel(Context context, int refreshFrequency) {
        String label;
        switch (refreshFrequency) {
            case -1:
                label = context.getString(R.string.pref_freq_never);
                break;
            case 0:
            case 1:
            case 3:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            // The hour values listed above share default's null result, so adding a label for one
            // of them means moving it out of this group.
            default:
                label = null;
                break;
            case 2:
                label = context.getString(R.string.pref_freq_2h);
                break;
            case 4:
                label = context.getString(R.string.pref_freq_4h);
                break;
            case 8:
                label = context.getString(R.string.pref_freq_8h);
                break;
            case 12:
                label = context.getString(R.string.pref_freq_12h);
                break;
            case 24:
                label = context.getString(R.string.pref_freq_24h);
                break;
            case 168:
                label = context.getString(R.string.pref_freq_168h);
                break;
        }
        return label;
    }

    public abstract void setAutoDownloadEnabledForPodcast(String podcastId, boolean enabled);

    public abstract int getDefaultBoostAmount();

    public abstract void setSearchEngine(String value);

    public abstract String getV4VSenderId();

    public abstract void setDownloadSettingsValue(AutoDownloadMode mode);

    public abstract String getDarkModeValue();

    public abstract void setSubscribed(boolean subscribed);

    public abstract boolean isExternalStorageEnabled();

    public abstract void setNotificationsEnabled(boolean enabled);

    public abstract boolean isFirstRun();

    public abstract void setSubtitlesEnabled(boolean enabled);

    public abstract boolean isBackgroundDataWarningDismissed();

    public abstract void setCompletedKeepDays(int days);

    public abstract boolean isSubscribed();

    public abstract void setDeletePolicy(DeletePolicy deletePolicy);

    public abstract boolean isAutoplayOn();

    public abstract void setGroupLatestByPodcast(boolean enabled);

    public abstract boolean isGroupLatestByPodcast();

    /** Whether the remote config asks the app to check that a required sign-in is present. */
    public abstract boolean isSignInCheckEnabled();

    /** Cloud sync keeps the user's data under an account, so it needs a signed-in user. */
    public abstract boolean isSignInRequired();

    public abstract void setGroupOfflineByPodcast(boolean enabled);

    public abstract boolean isConfigLoaded();

    public abstract void setLargeGridIcons(boolean enabled);

    public abstract boolean isShowPlayed();

    public abstract boolean isShowNewEpisodeCount();

    public abstract boolean isIntroShown();

    public abstract boolean isNotificationsEnabled();

    public abstract boolean isDarkMode();

    public abstract boolean isBackgroundRestrictedWarningDismissed();

    public abstract boolean isDownloadAllNewEnabled();

    public abstract boolean isLatestFilterEnabled();

    public abstract boolean isAutoDownloadEnabledForPodcast(String podcastId);

    public abstract boolean isExoPlayerEnabled();

    public abstract boolean hasSubscriptions();

    public abstract void suppressCloudSyncOffWarning();

    public abstract boolean isAutoDownloadAlwaysAllowed();

    /**
     * Takes a raw Set, so the element type is not checked at compile time.
     */
    public abstract void updatePodcastOrder(Set podcastIds);

    public abstract boolean isAutoDownloadOnWifiOnly();

    public abstract boolean isGroupOfflineByPodcast();

    public abstract void setGroupByPodcast(boolean groupByPodcast);

    public abstract boolean isHistoryPlaylistEnabled();

    public abstract boolean isLibraryFilterEnabled();

    public abstract void onUpgrade(int oldVersion, int newVersion);

    public abstract void addToPodcastOrder(String podcastId);

    public abstract boolean isDownloadManagerAutomatic();

    /**
     * Listeners are raw Consumers with no stated argument type; removeListener takes the same
     * type.
     */
    public abstract void addListener(Consumer consumer);

    public abstract void setPlaylistOrder(List list);

    public abstract boolean isLargeGridIcons();

    public abstract void removeListener(Consumer consumer);

    public abstract boolean isHideMiniPlayerUntilNextPlay();

    public abstract void setHistoryPlaylistEnabled(boolean enabled);

    public abstract boolean isSkipSilence();

    public abstract void setCloudSyncEnabled(boolean enabled);

    public abstract boolean isSubtitlesEnabled();

    public abstract void setUncompletedKeepEpisodeCount(int count);

    public abstract void clearUserId();

    public abstract void setCompletedDeletionMode(DownloadDeletePolicy downloadDeletePolicy);

    public abstract boolean isQueueModeEnabled();

    public abstract void setPodcastOrder(List list);

    public abstract void setDownloadManagerAutomatic(boolean enabled);

    public abstract void removeFromPodcastOrder(List list);

    public abstract int getCompletedKeepEpisodeCount();

    /**
     * The reset is exposed as LiveData, so callers observe its outcome rather than getting a value
     * back at once.
     */
    public abstract androidx.lifecycle.LiveData resetDownloadSettings();

    public abstract DownloadDeletePolicy getDeleteMode();

    public abstract void setDaysUntilRatingPrompt(int days);

    public abstract String[] getPlaylistOrder();

    public abstract void setCompletedKeepEpisodeCount(int count);

    public abstract String[] getPodcastOrder();

    public abstract void setUncompletedKeepDays(int days);

    public abstract DarkModeOption getDarkModeOption();

    public abstract void setConfigLoaded(boolean loaded);

    public abstract String getTitle();

    public abstract void setUpdateFrequency(int frequency);

    public abstract int getCompletedKeepDays();

    public abstract void setUserId(String userId);

    public abstract int getUpdateFrequency();

    public abstract void setBackgroundRestrictedWarningDismissed(boolean dismissed);

    public abstract int getDaysUntilRatingPrompt(int defaultDays);

    public abstract void setDownloadAllNew(boolean enabled);

    public abstract int getUncompletedKeepDays();

    public abstract void setIntroShown(boolean shown);

    public abstract String getSearchEngine();

    public abstract void setBackgroundDataWarningDismissed(boolean dismissed);

    public abstract long getLastInvocationTime();

    public abstract void setHideMiniPlayerUntilNextPlay(boolean enabled);

    public abstract GenreTag getLatestGenreFilter();

    public abstract void setLatestFilterEnabled(boolean enabled);

    public abstract PodcastSortOrder getPodcastSortOrder();

    public abstract void setRefreshing(boolean refreshing);

    public abstract GenreTag getLibraryGenreFilter();

    public abstract void setLastInvocationTime(long time);

    public abstract EpisodeSortOrder getEpisodeSortOrder();

    public abstract void setShowNewEpisodeCount(boolean enabled);

    public abstract String getV4VSenderName();

    public abstract void setLibraryGenreFilter(GenreTag genreTag);

    /**
     * Rule for removing downloaded episodes. Each constant carries the lowercase string used as
     * its stored form, and BY_VALUE maps those strings back.
     */
    public enum DeletePolicy {
        DONT_DELETE("dont_delete"),
        WITH_DELAY("with_delay"),
        KEEPING_COUNT("keeping_count");

        public static final Map<String, DeletePolicy> BY_VALUE;
        public final String value;

        static {
            // The map is filled in the static initializer, which runs after every constant exists.
            // It is sized to the number of constants.
            Map<String, DeletePolicy> map = new HashMap<>(values().length);
            for (DeletePolicy policy : values()) {
                map.put(policy.value, policy);
            }
            BY_VALUE = map;
        }

        DeletePolicy(String value) {
            this.value = value;
        }

        /**
         * Returns a new array on each call, in declaration order, so a caller may change it
         * without affecting other callers.
         */
        public static DeletePolicy[] all() {
            return new DeletePolicy[]{DONT_DELETE, WITH_DELAY, KEEPING_COUNT};
        }

        /**
         * An unknown string, including null, gives DONT_DELETE. For example,
         * fromValue("with_delay") gives WITH_DELAY, but fromValue("immediately") also gives
         * DONT_DELETE because this enum has no such constant.
         */
        public static DeletePolicy fromValue(String value) {
            if (!BY_VALUE.containsKey(value)) {
                return DONT_DELETE;
            }
            return BY_VALUE.get(value);
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Deletion rule for completed downloads. It extends DeletePolicy's set with IMMEDIATELY, and
     * the three shared constants use the same stored strings, so a value saved by one enum reads
     * back through the other except for immediately.
     */
    public enum DownloadDeletePolicy {
        DONT_DELETE("dont_delete"),
        IMMEDIATELY("immediately"),
        WITH_DELAY("with_delay"),
        KEEPING_COUNT("keeping_count");

        public static final Map<String, DownloadDeletePolicy> BY_VALUE;
        public final String value;

        static {
            Map<String, DownloadDeletePolicy> map = new HashMap<>(values().length);
            for (DownloadDeletePolicy policy : values()) {
                map.put(policy.value, policy);
            }
            BY_VALUE = map;
        }

        DownloadDeletePolicy(String value) {
            this.value = value;
        }

        /**
         * Here fromValue("immediately") gives IMMEDIATELY, and any string not in the table, or
         * null, falls back to DONT_DELETE.
         */
        public static DownloadDeletePolicy fromValue(String value) {
            if (!BY_VALUE.containsKey(value)) {
                return DONT_DELETE;
            }
            return BY_VALUE.get(value);
        }

        public String getValue() {
            return value;
        }

        public static DownloadDeletePolicy[] all() {
            return new DownloadDeletePolicy[]{DONT_DELETE, IMMEDIATELY, WITH_DELAY, KEEPING_COUNT};
        }
    }

    /**
     * Has no stored strings, unlike the policy enums; all() lists the constants in the same order
     * as values().
     */
    public enum EpisodeSortOrder {
        ALPHABETICAL,
        USER_CUSTOM;

        public static EpisodeSortOrder[] all() {
            return new EpisodeSortOrder[]{ALPHABETICAL, USER_CUSTOM};
        }
    }

    /**
     * all() returns a new array in declaration order, so MOST_LISTENED comes first.
     */
    public enum PodcastSortOrder {
        MOST_LISTENED,
        ALPHABETICAL,
        USER_CUSTOM,
        NEWEST_FIRST;

        public static PodcastSortOrder[] all() {
            return new PodcastSortOrder[]{MOST_LISTENED, ALPHABETICAL, USER_CUSTOM, NEWEST_FIRST};
        }
    }
}
