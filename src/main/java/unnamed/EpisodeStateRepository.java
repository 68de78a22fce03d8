/*
 * Persists and updates podcast episode playback state. Database reads and writes run through
 * AsyncLoader under a task label, with success and error handlers chained by then. On success
 * those handlers may schedule episode removal and sync the affected episodes through the sync
 * manager. The last played episode id and a launch flag live in preferences, and a separate key
 * keeps the most recent non-empty id. A single shared instance is created lazily from the
 * application context.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

public class EpisodeStateRepository implements PlaybackStateStore {

    /**
     * Shared instance, created on the first getInstance call.
     */
    public static EpisodeStateRepository instance;
    public final Context context;

    /**
     * The application context is kept rather than the caller's, so the long-lived instance does
     * not hold an activity.
     */
    public EpisodeStateRepository(Context context) {
        // Store application context
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads calling at once cannot build two instances; once the instance
     * exists, the context passed on later calls is ignored.
     */
    public static synchronized EpisodeStateRepository getInstance(Context context) {
        // Initialize if necessary
        if (instance == null) {
            instance = new EpisodeStateRepository(context);
        }
        return instance;
    }

    /**
     * Schedules an immediate episode-removal run; callers use it after episodes are marked
     * finished or completed.
     */
    public final void refreshPlaybackState() {
        PodcastHelper.scheduleImmediateEpisodeRemoval(context);
    }

    /**
     * The database list goes to successCallback; any failure of the load goes to errorCallback
     * instead.
     */
    @Override
    public void loadEpisodeStates(List episodeIds, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        // Load episode states for list of IDs
        AsyncLoader.execute("load_episode_states_from_ids", context, new Callable() {
            @Override
            public List call() {
                // Fetch episode states from database
                return PodcastDbUtil.loadEpisodeStates(context, episodeIds);
            }
        }).then(successCallback, errorCallback);
    }

    /**
     * The LiveData is returned at once and receives a success or failure DbResult only when the
     * database update ends, so observers see no value before then.
     */
    @Override
    public androidx.lifecycle.LiveData updateEpisodesFinished(List episodeIds, boolean finished) {
        // Update finished state for multiple episodes
        androidx.lifecycle.MutableLiveData result = new androidx.lifecycle.MutableLiveData();
        
        AsyncLoader.execute("db_update_episodes_finished_state", context, () -> {
            PodcastDbUtil.setEpisodesExhausted(context, episodeIds, finished);
        }).then(
            unused -> {
                // Handle success: refresh state and sync with Podchaser
                if (finished) {
                    refreshPlaybackState();
                }
                
                PodchaserManager.getInstance(context).syncEpisodes(episodeIds);
                result.setValue(DbResult.success(null));
            },
            error -> {
                // Handle error
                DebugLogger.error("PodcastGuru", "Error marking episodes completed (" + finished + ")", error);
                // Failures are logged and also delivered to observers as a failure result.
                result.setValue(DbResult.failure(error));
            }
        );
        
        return result;
    }

    @Override
    public androidx.lifecycle.LiveData markEpisodesFinished(List episodes, boolean finished) {
        // Convert episodes to IDs and update finished state
        return updateEpisodesFinished(PodcastHelper.episodeIds(episodes), finished);
    }

    @Override
    public String getLastPlayedEpisodeId() {
        // Retrieve last played episode ID from preferences
        return Prefs.getString(context, "last_played_episode_id", "");
    }

    @Override
    public String getLastNonEmptyPlayedEpisodeId() {
        // Retrieve last non-empty played episode ID
        return Prefs.getString(context, "last_non_empty_played_episode_id", "");
    }

    @Override
    public boolean getLastPlayedLaunchFlag() {
        // Retrieve launch flag for last played episode
        return Prefs.getBoolean(context, "last_played_launch_flag");
    }

    @Override
    public void setLastPlayedEpisode(String episodeId, boolean launchFlag) {
        // Save last played episode and launch flag
        Prefs.putString(context, "last_played_episode_id", episodeId);
        Prefs.putBoolean(context, "last_played_launch_flag", launchFlag);
        
        if (!TextUtils.isEmpty(episodeId)) {
            Prefs.putString(context, "last_non_empty_played_episode_id", episodeId);
        }
    }

    @Override
    public void updateEpisodeState(String episodeId, long savedPosition, long duration, boolean completed) {
        // Update state for specific episode
        AsyncLoader.execute("updateEpisodeStateAsync", context, () -> {
            // A negative duration skips the duration write: -1 saves only position and completed
            // state, while 0 or more also stores the duration.
            if (duration >= 0) {
                PodcastDbUtil.setEpisodeDuration(context, episodeId, savedPosition, duration, completed);
            } else {
                PodcastDbUtil.saveEpisodePlaybackState(context, episodeId, savedPosition, completed);
            }
        }).then(
            unused -> {
                // Handle success
                if (completed) {
                    PodchaserManager.getInstance(context).syncEpisodes(Collections.singletonList(episodeId));
                    refreshPlaybackState();
                }
            },
            error -> {
                // Handle error
                DebugLogger.error("PodcastGuru", "Exception updating episode state for: " + episodeId, error);
            }
        );
    }

    @Override
    public void markPodcastAllCompleted(String podcastId, Consumer callback) {
        // Mark all episodes of podcast as completed
        AsyncLoader.execute("db_update_podcast_mark_all_completed", context, () -> {
            PodcastDbUtil.markAllEpisodesCompleted(context, podcastId);
        }).then(
            unused -> {
                // Handle success
                if (callback != null) {
                    callback.accept(null);
                }
                
                refreshPlaybackState();
                PodchaserManager.getInstance(context).syncEpisode(podcastId);
            },
            error -> {
                // Handle error
                if (callback != null) {
                    callback.accept(error);
                }
            }
        );
    }
}
