/*
 * Reviews query for one episode. buildQuery wraps the shared review selection from buildQuery(2)
 * in an episode lookup keyed by the episode identifier, and parseData unpacks the response into
 * page info and review elements.
 */
package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.model.Episode;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PodchaserEpisodeReviewsQuery extends ReviewsQuery {
    public final Episode episode;

    public PodchaserEpisodeReviewsQuery(Context context, String accessToken, Episode episode, EpisodeFilter reviewsFilter) {
        super("podchaser_get_episode_reviews", context, accessToken, reviewsFilter);
        this.episode = episode;
    }

    @Override // unnamed.ReviewsQuery
    public String buildQuery() {
        // The parts are joined with newlines, so the helper-built identifier and selection text
        // are spliced in as whole lines.
        return StringUtils.join(new String[]{"query {", "  episode(", "    identifier: {", PodcastJsonUtils.buildEpisodeIdentifier(context, 3, this.episode), "    }", "  ) {", buildQuery(2), "    }", "  }", "}"}, "\n");
    }

    @Override // unnamed.ReviewsQuery
    public ElementRecord parseData(JSONObject data) throws JSONException {
        JSONObject episode = data.optJSONObject("episode");
        // A missing episode or reviews object yields null rather than an empty record; a missing
        // paginatorInfo or data is passed to the helpers as null.
        if (episode == null) {
            return null;
        }
        JSONObject reviews = episode.optJSONObject("reviews");
        if (reviews == null) {
            return null;
        }
        PageInfo pageInfo = PodcastJsonUtils.parsePaginatorInfo(reviews.optJSONObject("paginatorInfo"));
        List elements = parseReviews(reviews.optJSONArray("data"));
        return new ElementRecord(pageInfo, elements);
    }
}
