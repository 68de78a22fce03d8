/*
 * Immutable record of one analytics event. Three shortcut constructors fill the podcast or episode
 * fields from a model object and leave the remaining fields null.
 */
package unnamed;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.podcastguru.model.Podcast;

/** One local statistics event, stored by AnalyticsLogger. */
public class LocalAnalyticsEvent {
    public final String id;
    public final String type;
    public final long timestamp;
    /**
     * Optional measurement. It is boxed so that an event can carry no value.
     */
    public final Long value;
    public final String podcastId;
    public final String podcastTitle;
    public final String episodeId;
    public final String episodeTitle;

    public LocalAnalyticsEvent(String id, String type, long timestamp, Long value, String podcastId,
                           String podcastTitle, String episodeId, String episodeTitle) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.value = value;
        this.podcastId = podcastId;
        this.podcastTitle = podcastTitle;
        this.episodeId = episodeId;
        this.episodeTitle = episodeTitle;
    }

    public LocalAnalyticsEvent(String id, String type, long timestamp, Long value) {
        this(id, type, timestamp, value, null, null, null, null);
    }

    /**
     * Takes the podcast id from the item's collection id but leaves the podcast title null.
     */
    public LocalAnalyticsEvent(String id, String type, long timestamp, Long value, FeedItem feedItem) {
        this(id, type, timestamp, value, feedItem.getCollectionId(), null, feedItem.getId(), feedItem.getTitle());
    }

    /**
     * Fills only the podcast fields. Both episode fields stay null.
     */
    public LocalAnalyticsEvent(String id, String type, long timestamp, Long value, Podcast podcast) {
        this(id, type, timestamp, value, podcast.getKey(), podcast.getTitle(), null, null);
    }
}
