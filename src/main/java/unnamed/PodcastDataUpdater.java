/*
 * Migrates stored podcast, playlist and settings data when the app is upgraded, by comparing the
 * version code saved in preferences with the current one. Callers obtain one process-wide instance
 * through getInstance. runUpdates then starts each migration whose threshold is above the saved
 * code. Each asynchronous step raises pendingTasks before it starts and lowers it through taskDone
 * when it ends, whether it succeeds or fails. The callback passed to runUpdates runs once that
 * count reaches zero. On a fresh install every step is skipped and the callback runs at once.
 */
package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.playlist.model.ExtPlaylistInfo;
import com.dranerex.podcastguru.playlist.model.PlaylistInfo;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PodcastDataUpdater {
    public static PodcastDataUpdater instance;
    public final Context context;
    public final boolean isFreshInstall;
    /**
     * Stored only when runUpdates returns with steps still outstanding; taskDone runs it once the
     * count reaches zero.
     */
    public Runnable pendingCallback;
    /**
     * Number of asynchronous steps started but not yet finished. Every path through a step must
     * call taskDone exactly once, or the callback never runs.
     */
    public int pendingTasks = 0;

    public PodcastDataUpdater(Context context) {
        this.context = context.getApplicationContext();
        File databasePath = this.context.getDatabasePath("podcasts");
        // A fresh install has no saved code and no podcasts database file. The current code is
        // then stored, so the next launch finds it and runs no migrations.
        this.isFreshInstall = Prefs.getInt(this.context, "PgAppDataUpdater.VERSION_CODE") == 0 && !databasePath.exists();
        if (this.isFreshInstall) {
            Prefs.putInt(this.context, "PgAppDataUpdater.VERSION_CODE", getVersionCode());
        }
    }

    public final int getVersionCode() {
        return 1044;
    }

    public final PodcastSettings getPodcastStore() {
        return AppComponents.getInstance().getPodcastSettings(this.context);
    }

    public final PlaylistRepository getPlaylistStore() {
        return AppComponents.getInstance().getPlaylistRepository(this.context);
    }

    public final PodcastListStore getFeedStore() {
        return AppComponents.getInstance().getPodcastListStore(this.context);
    }

    public final SettingsStore getPreferences() {
        return AppComponents.getInstance().getSettingsStore(this.context);
    }

    /**
     * Synchronized so that only one instance is ever created. The first caller's context is used,
     * and later contexts are ignored.
     */
    public static synchronized PodcastDataUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new PodcastDataUpdater(context);
        }
        return instance;
    }

    /** Runs the pending callback once the last asynchronous migration step has finished. */
    public final void taskDone() {
        this.pendingTasks--;
        // If a step ends before runUpdates has stored the callback, nothing runs here. runUpdates
        // then finds the count at zero and runs the callback itself.
        if (this.pendingTasks == 0 && this.pendingCallback != null) {
            this.pendingCallback.run();
        }
    }

    public void onStart() {
    }

    public void runUpdates(Runnable runnable) {
        if (this.isFreshInstall) {
            runnable.run();
            return;
        }
        // Each threshold below picks out the migrations that the saved code predates. For example,
        // a saved code of 900 runs the 964 and 1000 steps, and possibly the 1014 one, but not the
        // 810 step.
        int j = Prefs.getInt(this.context, "PgAppDataUpdater.VERSION_CODE");
        if (j < 810) {
            // The count is raised before the step starts, so that the step's later taskDone has a
            // matching increment.
            this.pendingTasks++;
            Subscriptions.observeOnce(getFeedStore().getAllSubscriptionsLiveData(), result -> resetFeedCache((Map<String, ?>) result));
        }
        if (j < 964) {
            this.pendingTasks++;
            PlaylistRepository playlistStore = getPlaylistStore();
            playlistStore.loadExtendedPlaylistInfos(false, null, new Callbacks.SuccessCallback() {
                @Override
                public void onSuccess(Object result) {
                    handle((PlaylistRepository.LoadResult) result);
                }

                public void handle(PlaylistRepository.LoadResult loadResult) {
                    for (ExtPlaylistInfo extPlaylistInfo : (List<ExtPlaylistInfo>) loadResult.getFirst()) {
                        if (extPlaylistInfo.isEnabled()) {
                            int position = extPlaylistInfo.getPosition();
                            // Position 0 is skipped, which also keeps the division below from
                            // dividing by zero.
                            if (position == 0) {
                                continue;
                            }
                            int limit = playlistStore.getNumberLimit(extPlaylistInfo.getId());
                            if (limit > 0) {
                                // The limit is divided by the position and rounded up. For
                                // example, a limit of 10 at position 3 becomes ceil(3.33) = 4.
                                playlistStore.setNumberLimit(extPlaylistInfo.getId(), (int) Math.ceil((float) limit / position));
                            }
                        }
                    }
                    // Called once after the loop, whatever the playlists contained, to close this
                    // step.
                    PodcastDataUpdater.finishTask(PodcastDataUpdater.this);
                }
            }, new Callbacks.ErrorCallback() {
                @Override
                public void onError(Object error) {
                    handle((ApiError) error);
                }

                public void handle(ApiError apiError) {
                    DebugLogger.error("PodcastGuru", "PgAppDataUpdater: failed to load playlists", apiError);
                    PodcastDataUpdater.finishTask(PodcastDataUpdater.this);
                }
            });
        }
        if (j < 1000) {
            this.pendingTasks++;
            Subscriptions.observeOnce(getFeedStore().getAllSubscriptionsLiveData(), result -> resetSpeedOverrides((Map<String, ?>) result));
        }
        // Only for users with a non-anonymous account and with isShowPlayed on: existing local
        // settings are uploaded to the cloud.
        if (j < 1014 && getPodcastStore().isShowPlayed() && FirebaseAuthHelper.isNonAnonymousUser()) {
            SettingsRepository.getInstance(this.context).pushLocalSettings();
        }
        int versionCode = getVersionCode();
        if (j != versionCode) {
            getPodcastStore().onUpgrade(j, versionCode);
        }
        // The code is saved before the asynchronous steps finish, so a launch cut short
        // mid-migration does not run them again.
        Prefs.putInt(this.context, "PgAppDataUpdater.VERSION_CODE", versionCode);
        // Zero means every counted step has already finished, so the callback runs now. Otherwise
        // taskDone runs it later.
        if (this.pendingTasks <= 0) {
            runnable.run();
        } else {
            this.pendingCallback = runnable;
        }
    }

    public static void finishTask(PodcastDataUpdater podcastDataUpdater) {
        podcastDataUpdater.taskDone();
    }

    public void resetFeedCache(Map<String, ?> map) {
        if (map.isEmpty()) {
            taskDone();
            return;
        }
        FeedCacheStore feedCache = AppComponents.getInstance().getFeedCacheStore(this.context);
        for (String podcastId : map.keySet()) {
            if (feedCache.getEtag(podcastId) != null) {
                feedCache.setEtag(podcastId, null);
            }
            if (feedCache.getLastModified(podcastId) != null) {
                feedCache.setLastModified(podcastId, null);
            }
            // Clears the ETag and Last-Modified values and sets the last refresh to the epoch for
            // every subscribed podcast id.
            feedCache.setLastRefreshDate(podcastId, new Date(0L));
        }
        // Both the success callback and the failure callback end in taskDone, so this step
        // finishes either way.
        AppComponents.getInstance().getPodcastRepository(this.context).fetchFeaturedPodcasts().execute(
                result -> onAllPodcastsUpdated(null),
                error -> onUpdateAllPodcastsFailed((ApiError) error));
    }

    public void resetSpeedOverrides(Map<String, ?> map) {
        if (map.isEmpty()) {
            taskDone();
            return;
        }
        SettingsStore preferences = getPreferences();
        for (String str : map.keySet()) {
            Float speed = preferences.getPodcastPlaybackSpeed(str);
            // Resets a stored nonzero speed to 0 unless fine-grained speed is enabled for that
            // podcast. Null and zero speeds are left as they are.
            if (speed != null && speed.floatValue() != 0.0f && !PrefsSettingsStore.isFineGrainedSpeedEnabled(this.context, str)) {
                preferences.setPodcastPlaybackSpeed(str, 0.0f);
            }
        }
        taskDone();
    }

    public void onAllPodcastsUpdated(Void result) {
        getFeedStore().reloadSubscriptions(true);
        taskDone();
    }

    public void onUpdateAllPodcastsFailed(ApiError apiError) {
        DebugLogger.error("PodcastGuru", "PgAppDataUpdater: failed to update all podcasts", apiError);
        taskDone();
    }

    public void onLoadPlaylistsFailed(ApiError apiError) {
        DebugLogger.error("PodcastGuru", "PgAppDataUpdater: loading playlists failed", apiError);
        taskDone();
    }
}
