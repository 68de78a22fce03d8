/*
 * Builds a GraphQL query that asks for an episode's id, using an identifier block built from the
 * episode at argument 3. It then reads that id from the response data.
 */
package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.model.Episode;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class PodchaserEpisodeIdQuery extends PodchaserQueryTask {
    public final Episode episode;

    public PodchaserEpisodeIdQuery(Context context, String str, Episode episode) {
        super("podchaser_get_episode_id", context, str);
        this.episode = episode;
    }

    @Override
    public String buildQuery() {
        // The pieces are joined with newlines, and the generated identifier block goes between the
        // opening and closing braces of the identifier argument.
        return StringUtils.join(new String[]{"query {", "  episode(", "    identifier: {",
                PodcastJsonUtils.buildEpisodeIdentifier(context, 3, this.episode), "    }", "  ) {", "      id", "  }",
                "}"}, "\n");
    }

    @Override
    public String parseData(JSONObject response) {
        JSONObject episodeJson = response.optJSONObject("episode");
        // A response without an episode object gives null instead of throwing.
        if (episodeJson == null) {
            return null;
        }
        return JsonStringReader.getStringOrNull(episodeJson, "id");
    }
}
