/*
 * Builds a GraphQL query for one episode and parses the reply into a ReviewSummary. buildQuery and
 * parseData override PodchaserQueryTask, and the constructor passes the task name
 * "podchaser_get_episode_info", the context and the token to it. The episode's identifier block
 * comes from PodcastJsonUtils.buildEpisodeIdentifier. The query asks for at most three host
 * credits, and for lists it asks only for their total, from which parseData derives a featured
 * flag.
 */
package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.model.Episode;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches Podchaser data for one episode: id, page URL, review count, up to three hosts and
 * whether lists feature it. An unknown episode gives null.
 */
public class EpisodeInfoRequest extends PodchaserQueryTask {
    public final Episode episode;

    public EpisodeInfoRequest(Context context, String token, Episode episode) {
        super("podchaser_get_episode_info", context, token);
        this.episode = episode;
    }

    @Override
    public String buildQuery() {
        // The lines are joined with newlines into one query string. The credits filter keeps only
        // the host role, at most three entries.
        return StringUtils.join(new String[]{"query {", "  episode(", "    identifier: {",
                PodcastJsonUtils.buildEpisodeIdentifier(context, 3, episode), "    }", "  ) {",
                "      id, url, reviewCount",
                "      credits(first: 3, filters: { role: [\"host\"] }) {",
                "        data {",
                "          id",
                "          role { title }",
                "          creator {",
                "            pcid, name, informalName, subtitleShort, subtitle, location, bio, url, birthday, imageUrl",
                "            socialLinks { twitter, wikipedia }",
                "          }",
                "        }",
                "      }",
                "      lists { paginatorInfo { total } }",
                "  }",
                "}"}, "\n");
    }

    @Override
    public ReviewSummary parseData(JSONObject data) throws JSONException {
        JSONObject episodeJson = data.optJSONObject("episode");
        if (episodeJson == null) {
            return null;
        }
        // lists and its paginatorInfo are both optional; when either is missing, the featured flag
        // ends up false.
        JSONObject lists = episodeJson.optJSONObject("lists");
        JSONObject listsInfo = lists == null ? null : lists.optJSONObject("paginatorInfo");
        ArrayList<PodcastPersonEntry> credits = new ArrayList<>();
        JSONObject creditsJson = episodeJson.optJSONObject("credits");
        // A missing credits object leaves the list empty, but getJSONArray throws JSONException
        // when credits is present without a data array.
        JSONArray array = creditsJson == null ? null : creditsJson.getJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            credits.add(PodcastJsonUtils.parseCredit(array.getJSONObject(i)));
        }
        // The featured flag is true only when lists.paginatorInfo.total is above zero, so a total
        // of 0 or a missing total gives false. optInt gives 0 for a missing reviewCount.
        return new ReviewSummary(JsonStringReader.getStringOrNull(episodeJson, "id"), JsonStringReader.getStringOrNull(episodeJson, "url"),
                episodeJson.optInt("reviewCount"), credits, listsInfo != null && listsInfo.optInt("total") > 0);
    }
}
