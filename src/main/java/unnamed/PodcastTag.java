/*
 * An immutable value holding one tag row's columns, filled in the constructor's order and read
 * back through getters for the podcast id, tag, update time and deleted flag.
 */
package unnamed;

/** A tag row of the local podcast_tags table. */
public final class PodcastTag {
    private final String podcastId;
    private final String tag;
    /**
     * Times are kept as the longs given; nothing here converts or checks them.
     */
    private final long lastUpdateTime;
    private final long cloudSyncTime;
    private final boolean deleted;

    public PodcastTag(String podcastId, String tag, long lastUpdateTime, long cloudSyncTime, boolean deleted) {
        this.podcastId = podcastId;
        this.tag = tag;
        this.lastUpdateTime = lastUpdateTime;
        this.cloudSyncTime = cloudSyncTime;
        this.deleted = deleted;
    }

    public String getPodcastId() {
        return podcastId;
    }

    public String getTag() {
        return tag;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
