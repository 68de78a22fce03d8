/*
 * Builds a GraphQL query for the items of one list, paged and ordered by POSITION through
 * formatPaging. The response becomes ListItem rows plus paginator info, wrapped in a
 * PodcastSourceResult. Each entry's __typename picks the parse path: Podcast and Episode items go
 * through PodcastJsonUtils, and any other non-null item becomes a heading. The token and listId
 * are fixed at construction.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of the rows of a Podchaser list: podcasts, episodes with their podcast, and headings,
 * each with the curator's note. Rows whose podcast can't be identified are skipped.
 */
public class ListItemsRequest extends PodchaserQueryTask {
    /**
     * The same field set is requested for a Podcast item and for an Episode's parent podcast, so
     * both parse paths receive the same shape.
     */
    private static final String PODCAST_FIELDS = "applePodcastsId, title, description, rssUrl, imageUrl, language, author { name }, categories { title }";

    public final String listId;
    public final EpisodeFilter filter;

    public ListItemsRequest(Context context, String token, String listId, EpisodeFilter filter) {
        super("get_list_items", context, token);
        this.listId = listId;
        this.filter = filter;
    }

    @Override
    public String buildQuery() {
        // Inline fragments on Podcast, Episode and ListHeading select fields for each item type,
        // and __typename is requested so parseData can tell them apart. The list id is escaped
        // before it is placed inside the quoted string.
        return StringUtils.join(new String[]{"query {",
                "  list(identifier: { id: \"" + TextFormats.escapeJava(listId) + "\" }) {",
                "    items" + PodcastJsonUtils.formatPaging(filter, "POSITION") + " {",
                "      paginatorInfo {",
                "        count, currentPage, firstItem, hasMorePages, lastItem, lastPage, perPage, total",
                "      }",
                "      data {",
                "        description",
                "        item {",
                "          __typename",
                "          ... on Podcast { " + PODCAST_FIELDS + " }",
                "          ... on Episode {",
                "            guid, title, description, airDate, imageUrl, audioUrl, fileSize, length",
                "            podcast { " + PODCAST_FIELDS + " }",
                "          }",
                "          ... on ListHeading { title }",
                "        }",
                "      }",
                "    }",
                "  }",
                "}"}, "\n");
    }

    @Override
    public PodcastSourceResult parseData(JSONObject data) throws JSONException {
        JSONObject items = data.getJSONObject("list").getJSONObject("items");
        JSONArray array = items.getJSONArray("data");
        ArrayList<ListItem> rows = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.getJSONObject(i);
            // optJSONObject gives null for a missing or non-object item. Such rows are dropped
            // entirely, even when they have a note.
            JSONObject item = row.optJSONObject("item");
            String description = JsonStringReader.getStringOrNull(row, "description");
            // A note is created only when the row's description is present and not JSON null.
            ListItem.Note note = description == null ? null : new ListItem.Note(description);
            String type = item == null ? null : JsonStringReader.getStringOrNull(item, "__typename");
            if ("Podcast".equals(type)) {
                Podcast podcast = PodcastJsonUtils.parsePodcast(item);
                if (podcast != null) {
                    // The podcast row's title is the podcast's owner. A null parse result skips
                    // the row.
                    rows.add(new ListItem(ListItemType.podcast, podcast.getOwner(), note, podcast, null));
                }
            } else if ("Episode".equals(type)) {
                Pair<Episode, Podcast> episode = PodcastJsonUtils.parseEpisodeWithPodcast(item);
                if (episode != null) {
                    // An episode row stores the parent podcast twice: as the row's podcast and
                    // inside the EpisodeWithPodcast.
                    rows.add(new ListItem(ListItemType.episode, episode.first.getTitle(), note, episode.second,
                            new ListItem.EpisodeWithPodcast(episode.first, episode.second)));
                }
            } else if (item != null) {
                // Any other non-null item, including ListHeading or an unknown type, becomes a
                // heading whose title may be null.
                rows.add(new ListItem(ListItemType.heading, JsonStringReader.getStringOrNull(item, "title"), note, null, null));
            }
        }
        // When paginatorInfo is absent, optJSONObject passes null to parsePaginatorInfo.
        return new PodcastSourceResult(PodcastJsonUtils.parsePaginatorInfo(items.optJSONObject("paginatorInfo")), rows);
    }
}
