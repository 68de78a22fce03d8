package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of the episodes a podcast credit covers, as episode guids.
 */
public class CreditEpisodesRequest extends PodchaserQueryTask {
    public final String creditId;
    public final EpisodeFilter filter;

    public CreditEpisodesRequest(Context context, String token, String creditId, EpisodeFilter filter) {
        super("get_credit_episodes", context, token);
        this.creditId = creditId;
        this.filter = filter;
    }

    @Override
    public String buildQuery() {
        return StringUtils.join(new String[]{"query {",
                "  credit(identifier: { id: \"" + TextFormats.escapeJava(creditId) + "\" }) {",
                "    episodeCredits" + PodcastJsonUtils.formatPaging(filter, "AIR_DATE") + " {",
                "      paginatorInfo {",
                "        count, currentPage, firstItem, hasMorePages, lastItem, lastPage, perPage, total",
                "      }",
                "      data {",
                "        episode { guid }",
                "      }",
                "    }",
                "  }",
                "}"}, "\n");
    }

    @Override
    public TrackSamples parseData(JSONObject data) throws JSONException {
        JSONObject credits = data.getJSONObject("credit").getJSONObject("episodeCredits");
        JSONArray array = credits.getJSONArray("data");
        ArrayList<String> guids = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject episode = array.getJSONObject(i).optJSONObject("episode");
            String guid = episode == null ? null : JsonStringReader.getStringOrNull(episode, "guid");
            if (!TextUtils.isEmpty(guid)) {
                guids.add(guid);
            }
        }
        return new TrackSamples(PodcastJsonUtils.parsePaginatorInfo(credits.optJSONObject("paginatorInfo")), guids);
    }
}
