/*
 * Loads the stored state of each episode id in the background. For each state it then loads the
 * episode and passes its finished flag to PodchaserManager.setEpisodeCompleted. The two loads are
 * separate AsyncLoader tasks, so one batch of ids gives one state query followed by one episode
 * query per state. release only sets a flag that is checked after each episode load, so sends
 * already handed to PodchaserManager go ahead.
 */
package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.Collections;
import java.util.List;

/**
 * Sends the finished state of episodes to Podchaser as listened or not listened. Failures are
 * logged; nothing is retried. After release no further episodes are sent.
 */
public class EpisodeSyncHelper {
    public final Context context;
    /**
     * Volatile so that a release() on one thread is seen when a later load callback reads the
     * flag.
     */
    public volatile boolean released;

    public EpisodeSyncHelper(Context context) {
        // Keeps the application context rather than the caller's, so the helper does not hold on
        // to an activity.
        this.context = context.getApplicationContext();
    }

    public void syncEpisode(String episodeId) {
        syncEpisodes(Collections.singletonList(episodeId));
    }

    public void syncEpisodes(List<String> episodeIds) {
        AsyncLoader.execute("podchaser_sync_episodes", context, () -> PodcastDbUtil.loadEpisodeStates(context, episodeIds))
                .then(states -> {
                    for (EpisodeState state : states) {
                        syncState(state);
                    }
                }, error -> AppLog.errorWithThrowable("PodcastGuru", "Can't load episode states for Podchaser sync", error));
    }

    private void syncState(EpisodeState state) {
        AsyncLoader.execute("podchaser_sync_load_episode", context, () -> PodcastDbUtil.loadEpisode(context, state.getEpisodeId()))
                .then(episode -> {
                    // An episode missing from the database is skipped, as is every episode once
                    // release() has run.
                    if (episode == null || released) {
                        return;
                    }
                    PodchaserManager.getInstance(context).setEpisodeCompleted(episode, state.isExhausted(), null,
                            error -> AppLog.error("PodcastGuru", "Podchaser episode sync failed: " + error));
                }, error -> AppLog.errorWithThrowable("PodcastGuru", "Can't load episode for Podchaser sync", error));
    }

    public void release() {
        released = true;
    }
}
