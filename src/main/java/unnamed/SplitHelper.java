package unnamed;

import android.content.Context;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.kitchensink.syndication.PodcastValueRecipient;
import com.dranerex.kitchensink.syndication.ValueTimeSplit;
import com.dranerex.podcastguru.model.Podcast;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Value time splits of an item: lookup by playback position and resolution of the recipients of
 * the remote item a split pays to.
 */
public final class SplitHelper {
    private SplitHelper() {
    }

    /**
     * The splits of the item's first valid podcast:value, or an empty list.
     */
    public static List<ValueTimeSplit> getTimeSplits(FeedItem item) {
        PodcastValue value = item != null ? item.getPodcastValue() : null;
        if (value == null || value.getValueTimeSplits() == null) {
            return Collections.emptyList();
        }
        return value.getValueTimeSplits();
    }

    /**
     * The split whose time range holds the position (ms), or null.
     */
    public static ValueTimeSplit findTimeSplit(FeedItem item, long positionMs) {
        for (ValueTimeSplit split : getTimeSplits(item)) {
            if (split.getStartTimeMillis() <= positionMs && positionMs < split.getEndTimeMillis()) {
                return split;
            }
        }
        return null;
    }

    /**
     * The remote item's own value recipients, else its podcast's.
     */
    public static List<PodcastValueRecipient> buildSplitRecipients(ValueTimeSplit split, Podcast podcast, FeedItem item) {
        PodcastValue value = item != null ? item.getPodcastValue() : null;
        if (value == null && podcast != null) {
            value = podcast.getFirstValue();
        }
        return value != null ? value.getRecipients() : null;
    }

    /**
     * Passes the split's recipients to onResolved, resolving its remote item first when it has
     * none; onFailure runs when nothing can be found.
     */
    public static void resolveRecipients(Context context, ValueTimeSplit split, Consumer<List> onResolved, Runnable onFailure) {
        if (split.hasRecipients()) {
            onResolved.accept(split.getRecipients());
            return;
        }
        if (split.getRemoteItem() == null) {
            onFailure.run();
            return;
        }
        PodcastResolver.resolveRemoteItem(context, split.getRemoteItem(), resolved -> {
            List<PodcastValueRecipient> recipients = resolved == null ? null
                    : buildSplitRecipients(split, resolved.getPodcast(), resolved.getFeedItem());
            if (recipients == null || recipients.isEmpty()) {
                onFailure.run();
            } else {
                onResolved.accept(recipients);
            }
        }, onFailure);
    }

    public static long round(double value) {
        return Math.round(value);
    }
}
