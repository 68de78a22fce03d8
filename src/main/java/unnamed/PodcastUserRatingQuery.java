/*
 * Builds one Podchaser GraphQL query for the podcast's id, the user's review text and rating, then
 * maps the response's podcast node onto a UserRating.
 */
package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.model.Podcast;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's review and rating of a podcast, with the podcast's Podchaser id.
 */
public class PodcastUserRatingQuery extends PodchaserQueryTask {
    public final Podcast podcast;

    public PodcastUserRatingQuery(Context context, String accessToken, Podcast podcast) {
        super("get_podcast_user_review_and_rating", context, accessToken);
        this.podcast = podcast;
    }

    @Override
    public String buildQuery() {
        // The identifier lines come from PodcastJsonUtils.formatIdentifier with 3 passed as its
        // first argument; all lines are joined with newlines into one query string.
        return StringUtils.join(new String[]{"query {", "  podcast(", "    identifier: {", PodcastJsonUtils.formatIdentifier(3, podcast),
                "    }", "  ) {", "      id", "      userReview {", "        content", "      }", "      userRating {", "        rating",
                "      }", "  }", "}"}, "\n");
    }

    @Override
    public UserRating parseData(JSONObject data) throws JSONException {
        // getJSONObject and getString throw JSONException when the podcast node or its id is
        // missing, so only the id is required.
        JSONObject podcastNode = data.getJSONObject("podcast");
        // optJSONObject gives null when the user has no review or rating, which becomes a null
        // field; {"podcast":{"id":"7","userRating":{"rating":4}}} gives UserRating("7", null, 4).
        JSONObject userReview = podcastNode.optJSONObject("userReview");
        JSONObject userRating = podcastNode.optJSONObject("userRating");
        return new UserRating(podcastNode.getString("id"), userReview != null ? JsonStringReader.getStringOrNull(userReview, "content") : null,
                userRating != null && userRating.has("rating") ? Integer.valueOf(userRating.getInt("rating")) : null);
    }
}
