/*
 * Builds a GraphQL episode query keyed by guid plus a podcast identifier, then maps the returned
 * episode onto a ProductDetailsRecord keyed by the local episode id and stamped with the time of
 * parsing.
 */
package unnamed;

import android.content.Context;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches an episode's Podchaser rating by its guid within the podcast, given by Apple Podcasts id
 * or, without one, by feed URL. An unknown episode gives null; -1 stands for no rating.
 */
public class PodchaserEpisodeRatingRequest extends PodchaserQueryTask {
    public final String podcastId;
    public final String feedUrl;
    public final String episodeGuid;
    public final String episodeId;

    public PodchaserEpisodeRatingRequest(Context context, String token, String podcastId, String feedUrl, String episodeGuid, String episodeId) {
        // The task name carries the local episode id, so fetches for different episodes get
        // different names.
        super("episode_rating_fetch:" + episodeId, context, token);
        this.podcastId = podcastId;
        this.feedUrl = feedUrl;
        this.episodeGuid = episodeGuid;
        this.episodeId = episodeId;
    }

    @Override
    public String buildQuery() {
        // podcastId wins whenever it is non-null; feedUrl is used only without it; either value is
        // inlined into a quoted string after TextFormats.escapeJava.
        String podcast = podcastId != null ? "{ id: \"" + TextFormats.escapeJava(podcastId) + "\", type: APPLE_PODCASTS }"
                : "{ id: \"" + TextFormats.escapeJava(feedUrl) + "\", type: RSS }";
        return StringUtils.join(new String[]{"query {",
                "  episode(identifier: { id: \"" + TextFormats.escapeJava(episodeGuid) + "\", type: GUID, podcast: " + podcast + " }) {",
                "    id, url, ratingAverage, ratingCount",
                "    userRating { rating }",
                "  }",
                "}"}, "\n");
    }

    @Override
    public ProductDetailsRecord parseData(JSONObject data) throws JSONException {
        // optJSONObject gives null both for a missing key and for a JSON null episode.
        JSONObject episode = data.optJSONObject("episode");
        if (episode == null) {
            return null;
        }
        JSONObject userRating = episode.optJSONObject("userRating");
        // Only the id is required, as getLong throws without it; a missing average gives -1, a
        // missing count 0, and a missing userRating object or rating -1, so
        // {"episode":{"id":12,"ratingAverage":4.5,"ratingCount":3}} gives rating 4.5, user rating
        // -1 and count 3.
        return new ProductDetailsRecord(episodeId, episode.getLong("id"), episode.optDouble("ratingAverage", -1),
                userRating == null ? -1 : userRating.optLong("rating", -1), episode.optLong("ratingCount", 0),
                JsonStringReader.getStringOrNull(episode, "url"), new Date());
    }
}
