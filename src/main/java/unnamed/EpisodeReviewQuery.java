/*
 * Builds a query text asking for one episode's id, the user's review content and the user's
 * rating, and turns the "episode" node of the returned data into a UserRating. The constructor
 * passes a fixed operation name, the context and the access token to the superclass. buildQuery
 * supplies the text and parseData reads the result.
 */
package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.model.Episode;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeReviewQuery extends PodchaserQueryTask {
    public final Episode episode;

    public EpisodeReviewQuery(Context context, String accessToken, Episode episode) {
        super("get_episode_user_review_and_rating", context, accessToken);
        this.episode = episode;
    }

    @Override
    public String buildQuery() {
        // The lines are joined with newlines, and the episode's identifier block, built from the
        // context and episode, sits inside the identifier braces.
        return StringUtils.join(new String[]{
                "query {",
                "  episode(",
                "    identifier: {",
                PodcastJsonUtils.buildEpisodeIdentifier(context, 3, episode),
                "    }",
                "  ) {",
                "      id",
                "      userReview {",
                "        content",
                "      }",
                "      userRating {",
                "        rating",
                "      }",
                "  }",
                "}"
        }, "\n");
    }

    @Override
    public UserRating parseData(JSONObject data) throws JSONException {
        JSONObject episodeNode = data.getJSONObject("episode");

        // getString throws JSONException when "id" is absent, so a response without an id fails
        // the whole parse.
        String podchaserId = episodeNode.getString("id");

        // optJSONObject gives null for a missing or non-object key, so a user with no review or
        // rating yields nulls instead of an exception.
        JSONObject userReview = episodeNode.optJSONObject("userReview");
        JSONObject userRating = episodeNode.optJSONObject("userRating");

        String userReviewText = userReview != null ? JsonStringReader.getStringOrNull(userReview, "content") : null;
        // The rating is null when userRating is missing or has no "rating" key; getInt still
        // throws if the value is not numeric.
        Integer rating = userRating != null && userRating.has("rating") ? Integer.valueOf(userRating.getInt("rating")) : null;

        return new UserRating(podchaserId, userReviewText, rating);
    }
}
