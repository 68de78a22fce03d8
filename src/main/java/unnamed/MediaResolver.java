package unnamed;

import android.content.Context;

import com.dranerex.kitchensink.audio.MediaFile;
import com.dranerex.kitchensink.audio.Track;
import com.dranerex.kitchensink.syndication.FeedItem;

/** Picks the media file that plays or downloads a feed item. */
public final class MediaResolver {

    public MediaResolver(Context context) {
    }

    /** The item's enclosure, for every source; a downloaded file is chosen by the caller. */
    public MediaFile resolve(FeedItem item, Track.TrackSource source) {
        return item.getEnclosure();
    }
}
