/*
 * Extends a feed item with a live status and a scheduled start and end time, and uses these with
 * the device clock to decide whether the item is live now or has ended.
 */
package com.dranerex.kitchensink.syndication;

import java.util.Date;

public interface LiveFeedItem extends FeedItem {

    /**
     * Status of an episode in a live RSS feed.
     */
    enum LiveStatus {
        PENDING,
        LIVE,
        ENDED
    }

    void setStatus(LiveStatus status);

    LiveStatus getStatus();

    Date getStartTime();

    void setStartTime(Date startTime);

    Date getEndTime();

    void setEndTime(Date endTime);

    void setContentLink(ContentLink contentLink);

    void setLiveValue(PodcastLiveValue liveValue);

    void setChatUrl(String chatUrl);

    default boolean isLiveNow() {
        long now = System.currentTimeMillis();
        long start = getStartTime() != null ? getStartTime().getTime() : 0;
        long end = getEndTime() != null ? getEndTime().getTime() : Long.MAX_VALUE;
        // A missing start counts as the epoch and a missing end as never, so an item with status
        // LIVE and no times is always live now. With a start of 10:00 and an end of 11:00, it is
        // live only between those times, even while its status stays LIVE.
        return (getStatus() == LiveStatus.LIVE) && (now >= start) && (now <= end);
    }

    default boolean isEnded() {
        // A set end time wins over the status: an item still marked LIVE whose end time has passed
        // counts as ended. Without an end time, only the ENDED status makes the item ended.
        if (getEndTime() != null) {
            long now = System.currentTimeMillis();
            return now > getEndTime().getTime();
        } else {
            return (getStatus() == LiveStatus.ENDED);
        }
    }
}
