package unnamed;

/** A row of playlist_episodes with the episode it refers to, as read for cloud sync. */
public class EpisodePlaylistRecord extends EpisodeRecord {
    public String playlistId;
    public Long episodeOrder;
    public Long lastOrderUpdateTime;
    public Long lastAddDeleteTime;
    public Long cloudSyncTime;
    public Boolean isDeleted;
    public String feedUrl;

    /** A null flag counts as not deleted. */
    public boolean isDeleted() {
        return isDeleted != null && isDeleted;
    }
}
