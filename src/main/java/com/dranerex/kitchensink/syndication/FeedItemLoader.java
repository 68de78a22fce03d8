/*
 * Loads a FeedItem for a requested fetch mode; allModes lists both NORMAL and LIVE.
 */
package com.dranerex.kitchensink.syndication;

public interface FeedItemLoader {
    FeedItem loadItem(FetchMode fetchMode);

    enum FetchMode {
        NORMAL, LIVE;

        public static FetchMode[] allModes() {
            return new FetchMode[]{NORMAL, LIVE};
        }
    }
}
