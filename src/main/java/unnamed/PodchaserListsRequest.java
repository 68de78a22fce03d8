/*
 * Builds one GraphQL query for the Podchaser lists featuring a podcast or, when the podcast is
 * null, an episode, and reads one page of them back through PodcastJsonUtils.parseLists. entity()
 * names the root field for both the query and the parsing, so a response is always read under the
 * key that was requested.
 */
package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the Podchaser lists that feature a podcast, or an episode when no podcast is given.
 */
public class PodchaserListsRequest extends PodchaserQueryTask {
    public final Podcast podcast;
    public final Episode episode;
    public final EpisodeFilter filter;

    public PodchaserListsRequest(Context context, String token, Podcast podcast, Episode episode, EpisodeFilter filter) {
        // Only podcast decides the mode; episode is read only when podcast is null.
        super(podcast != null ? "get_lists_for_podcast" : "get_lists_for_episode", context, token);
        this.podcast = podcast;
        this.episode = episode;
        this.filter = filter;
    }

    /**
     * Used by buildQuery and parseData alike, so a podcast request is read from data.podcast.lists
     * and an episode request from data.episode.lists.
     */
    private String entity() {
        return podcast != null ? "podcast" : "episode";
    }

    @Override
    public String buildQuery() {
        // The episode identifier needs the context, the podcast one does not; paging comes from
        // the filter with LIKE_COUNT as the sort key, and each list fetches at most 10 owners and
        // 8 items, using __typename with inline fragments because an item may be a Podcast or an
        // Episode.
        return StringUtils.join(new String[]{"query {", "  " + entity() + "(", "    identifier: {",
                podcast != null ? PodcastJsonUtils.formatIdentifier(3, podcast) : PodcastJsonUtils.buildEpisodeIdentifier(context, 3, episode),
                "    }", "  ) {",
                "      lists" + PodcastJsonUtils.formatPaging(filter, "LIKE_COUNT") + " {",
                "        paginatorInfo {",
                "          count, currentPage, firstItem, hasMorePages, lastItem, lastPage, perPage, total",
                "        }",
                "        data {",
                "          id, title, updatedAt, likeCount, description",
                "          owners(first: 10) {",
                "            data {",
                "              id, username, displayName, profileImageUrl",
                "            }",
                "          }",
                "          items(first: 8) {",
                "            data {",
                "              item {",
                "                __typename",
                "                ... on Podcast {",
                "                  imageUrl",
                "                }",
                "                ... on Episode {",
                "                  imageUrl",
                "                }",
                "              }",
                "            }",
                "          }",
                "        }",
                "      }",
                "  }",
                "}"}, "\n");
    }

    @Override
    public ItemsHolder parseData(JSONObject data) throws JSONException {
        // getJSONObject throws JSONException when the root node or its lists node is missing.
        return PodcastJsonUtils.parseLists(data.getJSONObject(entity()).getJSONObject("lists"));
    }
}
