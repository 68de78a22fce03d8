/*
 * Builds a query for one podcast's id, review count, up to three host credits and the total of its
 * lists, and turns the reply into a ParsedRecord. The podcast is set at construction and fills the
 * identifier block of the query. parseData then reads the "podcast" object of the returned data
 * and uses a default wherever a part is absent.
 */
package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodchaserPodcastInfoRequest extends PodchaserQueryTask {
    public final Podcast podcast;

    public PodchaserPodcastInfoRequest(Context context, String clientId, Podcast podcast) {
        super("podchaser_get_podcast_info", context, clientId);
        this.podcast = podcast;
    }

    @Override
    public String buildQuery() {
        return StringUtils.join(new String[]{"query {",
                "  podcast(",
                "    identifier: {",
                PodcastJsonUtils.formatIdentifier(3, podcast),
                "    }",
                "  ) {",
                "      id",
                "      reviewCount",
                "      credits(first: 3, filters: { role: [\"host\"] }) {",
                "        data {",
                "          id",
                "          role {",
                "            title",
                "          }",
                "          creator {",
                "            pcid, name, informalName, subtitleShort, subtitle, location, bio, url, birthday, imageUrl",
                "            socialLinks {",
                "              twitter, wikipedia",
                "            }",
                "          }",
                "          episodeCount",
                "        }",
                "      }",
                "      lists {",
                "        paginatorInfo {",
                "          total",
                "        }",
                "      }",
                "  }",
                "}"
        }, "\n");
    }

    @Override
    public ParsedRecord parseData(JSONObject data) throws JSONException {
        JSONObject podcast = data.optJSONObject("podcast");
        // A missing podcast yields a null id, zero reviews, no creators and false.
        if (podcast == null) {
            return new ParsedRecord(null, 0, Collections.emptyList(), false);
        }
        // optInt returns 0 when reviewCount is missing.
        int reviewCount = podcast.optInt("reviewCount");
        String id = JsonStringReader.getStringOrNull(podcast, "id");
        boolean isListedByUser = false;

        JSONObject lists = podcast.optJSONObject("lists");
        if (lists != null) {
            JSONObject info = lists.optJSONObject("paginatorInfo");
            if (info != null) {
                // Example: a total of 2 sets isListedByUser to true, while a total of 0 or a
                // missing lists or paginatorInfo leaves it false.
                isListedByUser = info.optInt("total", 0) > 0;
            }
        }

        JSONObject credits = podcast.optJSONObject("credits");

        if (credits == null) {
            return new ParsedRecord(id, reviewCount, Collections.emptyList(), isListedByUser);
        }

        // Unlike the optional fields above, a credits object without a "data" array throws
        // JSONException here.
        JSONArray array = credits.getJSONArray("data");
        ArrayList creators = new ArrayList<>(array.length());
        // Creators keep the order the credits have in the array.
        for (int i = 0; i < array.length(); i++) {
            creators.add(PodcastJsonUtils.parseCredit(array.getJSONObject(i)));
        }
        return new ParsedRecord(id, reviewCount, creators, isListedByUser);
    }
}
