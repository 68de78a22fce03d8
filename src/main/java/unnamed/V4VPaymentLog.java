/*
 * Immutable, serializable record of one logged value-for-value payment: which podcast and episode
 * it was for, amount, message and playback position, its timing, and flags for stream payments,
 * time splits and a legacy success result. V4vPaymentLogSummary pairs it with split counts to
 * derive an overall status.
 */
package unnamed;

import java.io.Serializable;
import java.util.Date;

/** A logged value-for-value payment (boost or stream) as stored in v4v_payments. */
public final class V4VPaymentLog implements Serializable {
    private final String id;
    /**
     * getPaymentTime returns this same Date instance, so callers should not change it.
     */
    private final Date paymentTime;
    private final long amount;
    private final String podcastId;
    private final String podcastTitle;
    private final String episodeId;
    private final String episodeTitle;
    private final boolean streamPayment;
    private final boolean timeSplit;
    private final long paymentLastUpdateTime;
    private final String podcastImageUrl;
    private final String episodeImageUrl;
    private final String podcastSubtitle;
    private final String message;
    /**
     * Nullable, unlike the other numeric fields, which are primitives.
     */
    private final Long playbackPosition;
    /**
     * Read by V4vPaymentLogSummary.getStatus only when the payment has no split rows: true gives
     * SUCCESS, false gives FAILED.
     */
    private final boolean successfulLegacy;

    /**
     * Sixteen positional parameters with runs of the same type, such as the String ids and titles,
     * so swapped arguments still compile; nothing is validated and nulls are stored as given.
     */
    public V4VPaymentLog(String id, Date paymentTime, long amount, String podcastId, String podcastTitle,
                         String episodeId, String episodeTitle, boolean streamPayment, boolean timeSplit,
                         long paymentLastUpdateTime, String podcastImageUrl, String episodeImageUrl,
                         String podcastSubtitle, String message, Long playbackPosition, boolean successfulLegacy) {
        this.id = id;
        this.paymentTime = paymentTime;
        this.amount = amount;
        this.podcastId = podcastId;
        this.podcastTitle = podcastTitle;
        this.episodeId = episodeId;
        this.episodeTitle = episodeTitle;
        this.streamPayment = streamPayment;
        this.timeSplit = timeSplit;
        this.paymentLastUpdateTime = paymentLastUpdateTime;
        this.podcastImageUrl = podcastImageUrl;
        this.episodeImageUrl = episodeImageUrl;
        this.podcastSubtitle = podcastSubtitle;
        this.message = message;
        this.playbackPosition = playbackPosition;
        this.successfulLegacy = successfulLegacy;
    }

    public String getId() {
        return id;
    }

    public Date getPaymentTime() {
        return paymentTime;
    }

    public long getAmount() {
        return amount;
    }

    public String getPodcastId() {
        return podcastId;
    }

    public String getPodcastTitle() {
        return podcastTitle;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public boolean isStreamPayment() {
        return streamPayment;
    }

    public boolean isTimeSplit() {
        return timeSplit;
    }

    public long getPaymentLastUpdateTime() {
        return paymentLastUpdateTime;
    }

    public String getPodcastImageUrl() {
        return podcastImageUrl;
    }

    public String getEpisodeImageUrl() {
        return episodeImageUrl;
    }

    public String getPodcastSubtitle() {
        return podcastSubtitle;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns null as stored; unboxing into a long without a check throws NullPointerException.
     */
    public Long getPlaybackPosition() {
        return playbackPosition;
    }

    public boolean isSuccessfulLegacy() {
        return successfulLegacy;
    }
}
