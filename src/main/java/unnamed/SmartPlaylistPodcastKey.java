package unnamed;

import com.dranerex.podcastguru.repository.mirror.SmartPlaylistSyncer;

/**
 * A smart playlist's podcast as received from the cloud: present with its update time, or deleted
 * at a time.
 */
public final class SmartPlaylistPodcastKey {
    public final String playlistId;
    public final String podcastId;
    public final Long lastUpdateTime;
    private final boolean deleted;

    public SmartPlaylistPodcastKey(String playlistId, String podcastId, Long lastUpdateTime, boolean deleted) {
        this.playlistId = playlistId;
        this.podcastId = podcastId;
        this.lastUpdateTime = lastUpdateTime;
        this.deleted = deleted;
    }

    /** The podcast was removed from the playlist at deletedTime. */
    public static SmartPlaylistPodcastKey ofUpdateTime(String playlistId, String podcastId, Long deletedTime) {
        return new SmartPlaylistPodcastKey(playlistId, podcastId, deletedTime, true);
    }

    /** The podcast belongs to the playlist since the timestamp's update time. */
    public static SmartPlaylistPodcastKey ofTimestamp(String playlistId, String podcastId,
                                                      SmartPlaylistSyncer.PodcastTimestamp timestamp) {
        return new SmartPlaylistPodcastKey(playlistId, podcastId, timestamp.updateTime, false);
    }

    public boolean isDeleted() {
        return deleted;
    }
}
