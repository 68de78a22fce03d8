package unnamed;

import android.content.Context;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of a creator's credits, each with the podcast it is on.
 */
public class CreatorCreditsRequest extends PodchaserQueryTask {
    public final String creatorId;
    public final EpisodeFilter filter;

    public CreatorCreditsRequest(Context context, String token, String creatorId, EpisodeFilter filter) {
        super("get_creator_credits", context, token);
        this.creatorId = creatorId;
        this.filter = filter;
    }

    @Override
    public String buildQuery() {
        return StringUtils.join(new String[]{"query {",
                "  creator(identifier: { id: \"" + TextFormats.escapeJava(creatorId) + "\", type: PCID }) {",
                "    credits" + PodcastJsonUtils.formatPaging(filter, "RELEVANCE") + " {",
                "      paginatorInfo {",
                "        count, currentPage, firstItem, hasMorePages, lastItem, lastPage, perPage, total",
                "      }",
                "      data {",
                "        id, episodeCount",
                "        role { title }",
                "        creator {",
                "          pcid, name, informalName, subtitleShort, subtitle, location, bio, url, birthday, imageUrl",
                "          socialLinks { twitter, wikipedia }",
                "        }",
                "        podcast {",
                "          id, title, imageUrl, rssUrl, applePodcastsId",
                "          author { name }",
                "          categories { title }",
                "        }",
                "      }",
                "    }",
                "  }",
                "}"}, "\n");
    }

    @Override
    public ItemsHolder parseData(JSONObject data) throws JSONException {
        JSONObject credits = data.getJSONObject("creator").getJSONObject("credits");
        JSONArray array = credits.getJSONArray("data");
        ArrayList<PodcastPersonEntry> entries = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            entries.add(PodcastJsonUtils.parseCredit(array.getJSONObject(i)));
        }
        return new ItemsHolder(PodcastJsonUtils.parsePaginatorInfo(credits.optJSONObject("paginatorInfo")), entries);
    }
}
