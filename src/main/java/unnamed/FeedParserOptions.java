package unnamed;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.FeedItemLoader;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;

/**
 * Makes the app's episode objects for the feed parser: live items become LiveEpisodes.
 */
public class FeedParserOptions implements FeedItemLoader {
    @Override
    public FeedItem loadItem(FetchMode fetchMode) {
        return fetchMode == FetchMode.LIVE ? new LiveEpisode() : new Episode();
    }
}
