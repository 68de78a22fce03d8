package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.model.Podcast;

import java.util.List;

/**
 * Follows the subscribed podcasts on Podchaser. Failures are logged; nothing is retried. After
 * release no further podcasts are sent.
 */
public class PodcastSyncHelper {
    public final Context context;
    public volatile boolean released;

    public PodcastSyncHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void syncPodcasts(List<Podcast> podcasts) {
        for (Podcast podcast : podcasts) {
            if (released) {
                return;
            }
            PodchaserManager.getInstance(context).followPodcast(podcast, true, null,
                    error -> AppLog.error("PodcastGuru", "Podchaser follow sync failed for " + podcast.getKey() + ": " + error));
        }
    }

    public void release() {
        released = true;
    }
}
