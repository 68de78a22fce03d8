/*
 * Immutable record of a boost, holding the podcast, item, message, enabled flag and timestamp as
 * given. create fills in the other fields. It takes the two guid fields from a live value or from
 * a time split's remote item. When the item is the one loaded in the player, it also takes the
 * playback speed and position from AudioRepository.
 */
package unnamed;

import android.content.Context;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.ValueTimeSplit;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.model.LivePodcastValue;

public class PlaybackBoostInfo {
    public final Podcast podcast;
    public final FeedItem item;
    public final String message;

    /**
     * The playback speed; null when the item was not the player's current media.
     */
    public final Double boostValue;
    public final Long remoteId;
    public final String valueAddress;
    public final String valueType;
    public final long timestamp;
    public final boolean boostEnabled;
    public final boolean hasValue;

    public PlaybackBoostInfo(Podcast podcast,
                             FeedItem item,
                             boolean hasValue,
                             String valueAddress,
                             String valueType,
                             Long remoteId,
                             String message,
                             boolean boostEnabled,
                             Double boostValue,
                             long timestamp) {
        this.podcast = podcast;
        this.item = item;
        this.hasValue = hasValue;
        this.valueAddress = valueAddress;
        this.valueType = valueType;
        this.remoteId = remoteId;
        this.message = message;
        this.boostEnabled = boostEnabled;
        this.boostValue = boostValue;
        this.timestamp = timestamp;
    }

    public static PlaybackBoostInfo create(Context context,
                                           Podcast podcast,
                                           FeedItem item,
                                           Long remoteId,
                                           ValueTimeSplit valueTimeSplit,
                                           LivePodcastValue livePodcastValue,
                                           String message,
                                           boolean boostEnabled,
                                           long timestamp) {
        AudioRepository audioRepository = AudioRepository.getInstance(context);
        String valueAddress = null;
        String valueType = null;
        // A live value takes precedence over a time split. A split without a remote item leaves
        // both fields null.
        if (livePodcastValue != null) {
            valueAddress = livePodcastValue.getRemoteFeedGuid();
            valueType = livePodcastValue.getRemoteItemGuid();
        } else if (valueTimeSplit != null) {
            if (valueTimeSplit.getRemoteItem() != null) {
                valueAddress = valueTimeSplit.getRemoteItem().getFeedGuid();
                valueType = valueTimeSplit.getRemoteItem().getItemGuid();
            }
        }
        // True whenever either source was given, even if no guid was found.
        boolean hasValue = livePodcastValue != null || valueTimeSplit != null;

        // A null item, or one whose id differs from the player's media id, takes this branch. A
        // non-null item must have a non-null id, because equals is called on it.
        if (item == null || !item.getId().equals(audioRepository.getMediaId())) {
            // Not the item currently loaded in the player: no playback speed is known
            if (remoteId == null) {
                if (valueTimeSplit != null) {
                    // A remoteId that was passed in is never overwritten. Only a null one falls
                    // back to the split's end time, and it stays null when there is no split.
                    remoteId = valueTimeSplit.getEndTimeMillis();
                }
            }
            return new PlaybackBoostInfo(podcast, item, hasValue, valueAddress, valueType, remoteId,
                    message, boostEnabled, null, timestamp);
        }

        Double boostValue = (double) audioRepository.getPlaybackSpeed();
        // A reported speed of 0 becomes 1.0; any other speed, e.g. 1.5, is kept.
        if (boostValue == 0.0) {
            boostValue = 1.0;
        }
        if (remoteId == null) {
            if (item instanceof Episode) {
                // Only Episode items take the player position; other item types keep a null
                // remoteId.
                remoteId = audioRepository.getPosition();
            }
        }
        return new PlaybackBoostInfo(podcast, item, hasValue, valueAddress, valueType, remoteId,
                message, boostEnabled, boostValue, timestamp);
    }

    public FeedItem getItem() {
        return item;
    }

    public String getMessage() {
        return message;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public Double getBoostValue() {
        return boostValue;
    }

    public Podcast getPodcast() {
        return podcast;
    }

    public String getValueAddress() {
        return valueAddress;
    }

    public String getValueType() {
        return valueType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isBoostEnabled() {
        return boostEnabled;
    }

    public boolean getHasValue() {
        return hasValue;
    }
}
