/*
 * Value key pairing a playlist id with an episode id. Equality and hash use both ids, so it can
 * key hash maps and sets.
 */
package unnamed;

import java.util.Objects;

/** Identifies one episode entry of one playlist. */
public final class PlaybackKey {
    private final String playlistId;
    private final String episodeId;

    public PlaybackKey(String playlistId, String episodeId) {
        this.playlistId = playlistId;
        this.episodeId = episodeId;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlaybackKey)) return false;
        PlaybackKey other = (PlaybackKey) o;
        // Objects.equals accepts null on either side, so two keys whose ids are both null are
        // equal.
        return Objects.equals(playlistId, other.playlistId) && Objects.equals(episodeId, other.episodeId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(playlistId, episodeId);
    }

    @Override
    public String toString() {
        // Joins the ids with a slash, e.g. "p1/e7". A null id prints as "null".
        return playlistId + "/" + episodeId;
    }
}
