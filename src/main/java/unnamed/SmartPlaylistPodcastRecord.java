package unnamed;

/** A row of smart_playlist_podcasts: one podcast that a smart playlist takes its episodes from. */
public final class SmartPlaylistPodcastRecord {
    public String playlistId;
    public String podcastId;
    public long lastUpdateTime;
    public long cloudSyncTime;
    public boolean isDeleted;
}
