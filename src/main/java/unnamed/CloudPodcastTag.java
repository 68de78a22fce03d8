/*
 * Gson-serialized form of a podcast tag with JSON keys tag, ut and del; the podcast id is kept
 * outside the JSON.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class CloudPodcastTag {
    /**
     * Transient, so Gson neither writes nor reads it; after parsing it stays null until
     * setPodcastId is called.
     */
    transient public String mPodcastId;

    @SerializedName("tag")
    private String mTag;

    @SerializedName("ut")
    private long mLastUpdateTime;

    @SerializedName("del")
    private Boolean mIsDeleted;

    public CloudPodcastTag(String podcastId, String tag, long lastUpdateTime, Boolean isDeleted) {
        this.mPodcastId = podcastId;
        this.mTag = tag;
        this.mLastUpdateTime = lastUpdateTime;
        this.mIsDeleted = isDeleted;
    }

    public CloudPodcastTag(PodcastTag podcastTag) {
        // A tag that is not deleted stores null instead of false, so Gson, which skips null fields
        // by default, leaves del out of the JSON.
        this(podcastTag.getPodcastId(), podcastTag.getTag(), podcastTag.getLastUpdateTime(), podcastTag.isDeleted() ? true : null);
    }

    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }
    public String getPodcastId() {
        return mPodcastId;
    }
    public String getTag() {
        return mTag;
    }
    public boolean isDeleted() {
        // Null, as after parsing JSON with no del key, reads as not deleted.
        return mIsDeleted == null ? false : mIsDeleted;
    }

    public void setDeleted(Boolean deleted) {
        mIsDeleted = deleted;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        mLastUpdateTime = lastUpdateTime;
    }

    public void setPodcastId(String podcastId) {
        mPodcastId = podcastId;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    @Override
    public String toString() {
        return "CloudPodcastTag{" +
                "mPodcastId='" + mPodcastId + '\'' +
                ", mTag='" + mTag + '\'' +
                ", mLastUpdateTime=" + mLastUpdateTime +
                ", mIsDeleted=" + mIsDeleted +
                '}';
    }
}
