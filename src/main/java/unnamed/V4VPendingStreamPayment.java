package unnamed;

/** Streamed sats not yet sent for one destination, with the position and time of the last save. */
public final class V4VPendingStreamPayment {
    private final String episodeId;
    private final long amountToSend;
    private final Long playbackPosition;
    private final long lastUpdateTime;

    public V4VPendingStreamPayment(String episodeId, long amountToSend, Long playbackPosition, long lastUpdateTime) {
        this.episodeId = episodeId;
        this.amountToSend = amountToSend;
        this.playbackPosition = playbackPosition;
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getAmountToSend() {
        return amountToSend;
    }

    public Long getPlaybackPosition() {
        return playbackPosition;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
