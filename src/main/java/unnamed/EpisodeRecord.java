/*
 * Abstract holder of a podcast episode's playback fields, all nullable boxed values. toKey builds
 * a PlaybackKey from the podcast and episode ids, and isDownloaded treats a null flag as false.
 */
package unnamed;

import com.dranerex.podcastguru.model.Episode;

public abstract class EpisodeRecord {

    public String podcastId;

    public String episodeId;

    public String title;

    public Long durationMs;

    public Long positionMs;

    public Long finishedAtMs;

    public Long updatedAtMs;

    public Boolean downloaded;

    public Episode episode;

    public PlaybackKey toKey() {
        return (new PlaybackKey(podcastId, episodeId));
    }

    public boolean isDownloaded() {
        if (downloaded == null) {
            return (false);
        }
        return (downloaded);
    }
}
