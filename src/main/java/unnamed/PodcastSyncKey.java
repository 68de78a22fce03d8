/*
 * An immutable pair of playlist id and podcast id; toString joins them with a slash, so playlist
 * "p1" and podcast "42" print as "p1/42".
 */
package unnamed;

/** Identifies one podcast of one smart playlist. */
public final class PodcastSyncKey {
    private final String playlistId;
    private final String podcastId;

    public PodcastSyncKey(String playlistId, String podcastId) {
        this.playlistId = playlistId;
        this.podcastId = podcastId;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getPodcastId() {
        return podcastId;
    }

    @Override
    public String toString() {
        return playlistId + "/" + podcastId;
    }
}
