package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.GenreTag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Abstract settings surface. The only concrete behaviour here is getFrequencyLabel and the enums,
 * so every other method's rules come from the subclass.
 */
public abstract class PodcastSettings {
    public abstract AutoDownloadMode getDownloadSettings();

    public abstract void setAutoDownloadOnWifi(boolean autoDownloadOnWifi);

    public abstract int getVersion();

    public abstract void setLibrarySortMode(PodcastSortOrder podcastSortOrder);

    public abstract int getMaxEpisodes();

    public abstract void setSelectedGenre(GenreTag selectedGenre);

    public abstract int getSkipSeconds();

    public abstract int getSkipBackStep();

    public abstract int getSkipForwardStep();

    public abstract void setHasSubscriptions(boolean hasSubscriptions);

    public abstract DeletePolicy getDeletePolicy();

    public abstract void setEpisodeSortOrder(EpisodeSortOrder episodeSortOrder);

    /**
     * Maps a refresh interval in hours to a display label. -1 means never, and 168 hours is one
     * week (7 × 24). Only -1, 2, 4, 8, 12, 24 and 168 get a label. Every other value, including 0
     * and negatives other than -1, returns null, so callers must handle null.
     */
    public String getFrequencyLabel(Context context, int refreshFrequency) {
        String label;
        switch (refreshFrequency) {
            case -1:
                label = context.getString(R.string.pref_freq_never);
                break;
            // These cases fall through to default and get no label. To give one of them a label,
            // move it out of this group, because adding a branch below would be unreachable for
            // it.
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

    public abstract void setBooleanPref(String key, boolean value);

    public abstract int getRefreshFrequency();

    public abstract void setLastPlayedId(String lastPlayedId);

    public abstract String getLastSyncToken();

    public abstract void setDownloadSettingsValue(AutoDownloadMode mode);

    public abstract String getRegion();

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

    public abstract void setAutoRefresh(boolean autoRefresh);

    public abstract boolean isSyncEnabled();

    /** Whether the remote config asks the app to check that a required sign-in is present. */
    public abstract boolean isSignInCheckEnabled();

    /** Cloud sync keeps the user's data under an account, so it needs a signed-in user. */
    public abstract boolean isSignInRequired();

    public abstract void setSyncOnStart(boolean syncOnStart);

    public abstract boolean isConfigLoaded();

    public abstract void setShowPlayed(boolean showPlayed);

    public abstract boolean isShowPlayed();

    public abstract boolean isHighlighted();

    public abstract boolean isIntroShown();

    public abstract boolean isReady();

    public abstract boolean isDarkMode();

    public abstract boolean isBackgroundRestrictedWarningDismissed();

    public abstract boolean isConnected();

    public abstract boolean isLoggedIn();

    public abstract boolean hasTag(String str);

    public abstract boolean isNotificationEnabled();

    public abstract boolean hasSubscriptions();

    public abstract void suppressCloudSyncOffWarning();

    public abstract boolean isEnabled();

    public abstract void setSelectedGenres(Set set);

    public abstract boolean isPlaying();

    public abstract boolean isWifiOnly();

    public abstract void setGroupByPodcast(boolean groupByPodcast);

    public abstract boolean isHistoryPlaylistEnabled();

    public abstract boolean isAutoDelete();

    public abstract void setDownloadWindow(int downloadWindowStartDay, int downloadWindowEndDay);

    public abstract void addFavorite(String podcastId);

    public abstract boolean isBuffering();

    public abstract void forEachPodcast(Consumer podcastInfoConsumer);

    public abstract void setSubscriptions(List list);

    public abstract boolean isOffline();

    public abstract void forEachEpisode(Consumer episodeStatusConsumer);

    public abstract boolean isPlayerExpanded();

    public abstract void setLoopPlayback(boolean loopPlayback);

    public abstract boolean isSkipSilence();

    public abstract void setPlaying(boolean playing);

    public abstract boolean isSubtitlesEnabled();

    public abstract void setRetryCount(int retryCount);

    public abstract void refresh();

    public abstract void setCompletedDeletionMode(DownloadDeletePolicy downloadDeletePolicy);

    public abstract boolean isFollowing();

    public abstract void setGenres(List list);

    public abstract void setEnabled(boolean enabled);

    public abstract void setPodcasts(List list);

    public abstract int getUnplayedCount();

    public abstract androidx.lifecycle.LiveData getLifecycle();

    public abstract DownloadDeletePolicy getDeleteMode();

    public abstract void setDaysUntilRatingPrompt(int days);

    public abstract String[] getTagNames();

    public abstract void setUnplayedLimit(int unplayedLimit);

    public abstract String[] getTags();

    public abstract void setMaxDownloads(int maxDownloads);

    public abstract DarkModeOption getEventHandler();

    public abstract void setConfigLoaded(boolean loaded);

    public abstract String getTitle();

    public abstract void setStartPage(int startPage);

    public abstract int getPlayCount();

    public abstract void setUserName(String userName);

    public abstract int getRetentionDays();

    public abstract void setBackgroundRestrictedWarningDismissed(boolean dismissed);

    public abstract int getDaysUntilRatingPrompt(int defaultDays);

    public abstract void setSyncNotifications(boolean syncNotifications);

    public abstract int getSelectedIndex();

    public abstract void setIntroShown(boolean shown);

    public abstract String getSubtitle();

    public abstract void setBackgroundDataWarningDismissed(boolean dismissed);

    public abstract long getLastUpdated();

    public abstract void setCompactView(boolean compactView);

    public abstract GenreTag getDefaultGenre();

    public abstract void setNotifyNew(boolean notifyNew);

    public abstract PodcastSortOrder getPodcastSortOrder();

    public abstract void setRefreshing(boolean refreshing);

    public abstract GenreTag getSelectedGenre();

    public abstract void setLastUpdatedTime(long lastUpdatedTime);

    public abstract EpisodeSortOrder getEpisodeSortOrder();

    public abstract void setSyncEnabled(boolean syncEnabled);

    public abstract String getDisplayName();

    public abstract void setGenreTag(GenreTag genreTag);

    /**
     * Each constant's string value is the key used by BY_VALUE and fromValue. Renaming a value
     * changes which strings parse to that constant.
     */
    public enum DeletePolicy {
        DONT_DELETE("dont_delete"),
        WITH_DELAY("with_delay"),
        KEEPING_COUNT("keeping_count");

        /**
         * Built once from values(). Values must be unique, because a duplicate would let the later
         * constant overwrite the earlier one.
         */
        public static final Map<String, DeletePolicy> BY_VALUE;
        public final String value;

        static {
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
         * Returns a new array on each call, listed by hand. A new constant must also be added
         * here, because this method does not read values().
         */
        public static DeletePolicy[] all() {
            return new DeletePolicy[]{DONT_DELETE, WITH_DELAY, KEEPING_COUNT};
        }

        /**
         * Unknown strings fall back to DONT_DELETE instead of throwing. A null string also falls
         * back, since HashMap holds no null key here.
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
     * Shares three value strings with DeletePolicy, so those strings parse in both enums.
     * "immediately" is valid only here; DeletePolicy.fromValue turns it into DONT_DELETE.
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

        public static DownloadDeletePolicy fromValue(String value) {
            if (!BY_VALUE.containsKey(value)) {
                return DONT_DELETE;
            }
            return BY_VALUE.get(value);
        }

        public String getValue() {
            return value;
        }

        /**
         * Hand-written list, to be kept in step with the declared constants.
         */
        public static DownloadDeletePolicy[] all() {
            return new DownloadDeletePolicy[]{DONT_DELETE, IMMEDIATELY, WITH_DELAY, KEEPING_COUNT};
        }
    }

    public enum EpisodeSortOrder {
        ALPHABETICAL,
        USER_CUSTOM;

        /**
         * Hand-written list, to be kept in step with the declared constants.
         */
        public static EpisodeSortOrder[] all() {
            return new EpisodeSortOrder[]{ALPHABETICAL, USER_CUSTOM};
        }
    }

    public enum PodcastSortOrder {
        MOST_LISTENED,
        ALPHABETICAL,
        USER_CUSTOM,
        NEWEST_FIRST;

        /**
         * Hand-written list, to be kept in step with the declared constants.
         */
        public static PodcastSortOrder[] all() {
            return new PodcastSortOrder[]{MOST_LISTENED, ALPHABETICAL, USER_CUSTOM, NEWEST_FIRST};
        }
    }
}
