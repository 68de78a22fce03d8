package unnamed;

import android.text.TextUtils;

import com.dranerex.kitchensink.syndication.FeedItem;

import java.util.List;

/**
 * A parsed sharing link (see ShareHelper): the podcast key, the guid of the linked episode (null
 * for a podcast link) and the start position in seconds.
 */
public final class PodcastSharingLink {
    public final String podcastId;
    public final String episodeSource;
    public final long startTime;

    public PodcastSharingLink(String podcastId, String episodeSource, long startTime) {
        this.podcastId = podcastId;
        this.episodeSource = episodeSource;
        this.startTime = startTime;
    }

    /**
     * Throws IllegalArgumentException when the path is not one or two encoded ids or the start
     * time is not a number.
     */
    public static PodcastSharingLink parse(List<String> pathSegments, String startTime) {
        if (pathSegments.isEmpty() || pathSegments.size() > 2) {
            throw new IllegalArgumentException("Unsupported sharing link path: " + pathSegments);
        }
        String podcastId = ShareHelper.decode(pathSegments.get(0));
        String episodeGuid = pathSegments.size() == 2 ? ShareHelper.decode(pathSegments.get(1)) : null;
        long seconds = 0;
        if (!TextUtils.isEmpty(startTime)) {
            try {
                seconds = Long.parseLong(startTime);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid start time: " + startTime, e);
            }
        }
        return new PodcastSharingLink(podcastId, episodeGuid, seconds);
    }

    /**
     * The linked episode among the loaded ones, or null when the link names none or it is absent.
     */
    public FeedItem getEpisodeId(PodcastData data) {
        if (episodeSource == null || data.episodes == null) {
            return null;
        }
        for (Object item : data.episodes) {
            if (episodeSource.equals(((FeedItem) item).getTranscript())) {
                return (FeedItem) item;
            }
        }
        return null;
    }
}
