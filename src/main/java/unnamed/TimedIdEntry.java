/*
 * Pairs a boost payload with an id and a timestamp, and converts the three into a V4VPaymentLog
 * row. The two-argument constructor gives each entry a fresh random UUID string as its id.
 */
package unnamed;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.model.Podcast;

import java.util.UUID;

public class TimedIdEntry {

    public final String id;
    public final PlaybackBoostInfo payload;
    public final long timestamp;

    public TimedIdEntry(String id, PlaybackBoostInfo payload, long timestamp) {
        this.id = id;
        this.payload = payload;
        this.timestamp = timestamp;
    }

    public TimedIdEntry(PlaybackBoostInfo payload, long timestamp) {
        this(UUID.randomUUID().toString(), payload, timestamp);
    }

    public PlaybackBoostInfo getPayload() {
        return payload;
    }

    public String getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The log row for this payment: the payload's total is in millisats, its remote id is the
     * playback position, and boostEnabled marks a stream payment.
     */
    public V4VPaymentLog toPaymentLog() {
        Podcast podcast = payload.getPodcast();
        FeedItem item = payload.getItem();
        // The entry timestamp becomes the log's Date. The payload timestamp is integer-divided by
        // 1000, so 12345 gives 12. Podcast and item fields become null when either is absent. The
        // current time is read at each conversion, so two conversions of one entry differ there.
        // The last argument is always false.
        return new V4VPaymentLog(id, new java.util.Date(timestamp), payload.getTimestamp() / 1000,
                podcast != null ? podcast.getKey() : null, podcast != null ? podcast.getTitle() : null,
                item != null ? item.getId() : null, item != null ? item.getTitle() : null,
                payload.isBoostEnabled(), payload.hasValue, System.currentTimeMillis(),
                podcast != null ? podcast.getArtworkUrl() : null, item != null ? item.getSeasonEpisodeTitle() : null,
                podcast != null ? podcast.getAuthor() : null, payload.getMessage(), payload.getRemoteId(), false);
    }
}
