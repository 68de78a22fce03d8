/*
 * Builds and reads the podcast reviews query: the request name, token and filter go to
 * ReviewsQuery, and this subclass adds the podcast identifier around the inherited review
 * selection and unwraps the podcast level of the response.
 */
package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.model.Podcast;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a podcast's reviews.
 */
public class PodcastReviewsRequest extends ReviewsQuery {
    public final Podcast podcast;

    public PodcastReviewsRequest(Context context, String accessToken, Podcast podcast, EpisodeFilter reviewsFilter) {
        super("podchaser_get_podcast_reviews", context, accessToken, reviewsFilter);
        this.podcast = podcast;
    }

    @Override
    public String buildQuery() {
        // The identifier lines use indent 3 to sit inside identifier: { }, and the inherited
        // buildQuery(2) supplies the reviews selection.
        return StringUtils.join(new String[]{"query {", "  podcast(", "    identifier: {", PodcastJsonUtils.formatIdentifier(3, podcast),
                "    }", "  ) {", buildQuery(2), "    }", "  }", "}"}, "\n");
    }

    @Override
    public ElementRecord parseData(JSONObject data) throws JSONException {
        // A response without the podcast or its reviews gives null; paginatorInfo and data may be
        // absent and are passed on as null.
        JSONObject podcastJson = data.optJSONObject("podcast");
        JSONObject reviews = podcastJson == null ? null : podcastJson.optJSONObject("reviews");
        if (reviews == null) {
            return null;
        }
        return new ElementRecord(PodcastJsonUtils.parsePaginatorInfo(reviews.optJSONObject("paginatorInfo")),
                parseReviews(reviews.optJSONArray("data")));
    }
}
