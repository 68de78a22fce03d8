/*
 * Builds a Podchaser GraphQL query for the credits of one episode and parses the reply into a page
 * of person entries. buildQuery embeds the episode identifier, plus the optional paging and sort
 * arguments from buildFilters. parseData expects the object that holds the episode key and walks
 * episode.credits. It reads paginatorInfo for paging and turns each data element into an entry
 * with PodcastJsonUtils.parseCredit, keeping the response order.
 */
package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.model.Episode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeCreditsRequest extends PodchaserQueryTask {
    public final EpisodeFilter options;
    public final Episode episode;

    public EpisodeCreditsRequest(Context context, String podchaserToken, Episode episode, EpisodeFilter filter) {
        super("get_episode_credits", context, podchaserToken);
        options = filter;
        this.episode = episode;
    }

    /**
     * Emits only the options that are set, comma-separated, e.g. "first: 10,page: 2". With none
     * set it returns an empty string and the query sends "credits" with no argument list.
     */
    private String buildFilters() {
        List<String> filters = new ArrayList<>();

        if (options.getFirst() != null) {
            // Locale.US keeps the numbers in ASCII digits whatever the device locale, so the query
            // text stays parseable.
            filters.add(String.format(Locale.US, "first: %d", options.getFirst()));
        }
        if (options.getPage() != null) {
            filters.add(String.format(Locale.US, "page: %d", options.getPage()));
        }
        if (options.getSortDirection() != null) {
            // Only ASC maps to ASCENDING, and every other non-null direction becomes DESCENDING;
            // the sort key is always relevance.
            final String direction = options.getSortDirection() == SortDirection.ASC ? "ASCENDING" : "DESCENDING";
            filters.add(String.format("sort: { sortBy: RELEVANCE, direction: %s }", direction));
        }

        return StringUtils.join(filters, ",");
    }

    @Override
    public String buildQuery() {
        // The lines are joined with newlines. Any field removed from this selection set will be
        // absent from the JSON that parseData and parseCredit later receive.
        final String query = StringUtils.join(new String[]{
                "query {",
                "  episode(",
                "    identifier: {",
                PodcastJsonUtils.buildEpisodeIdentifier(context, 3, episode),
                "    }",
                "  ) {",
                "      credits" + PodcastJsonUtils.argumentList(buildFilters()) + " {",
                "        paginatorInfo {",
                "          count, currentPage, firstItem, hasMorePages, lastItem, lastPage, perPage, total",
                "        }",
                "        data {",
                "          role {",
                "            title",
                "          }",
                "          creator {",
                "            pcid, name, informalName, subtitleShort, subtitle, location, bio, url, birthday, imageUrl",
                "            socialLinks {",
                "              twitter, wikipedia",
                "            }",
                "          }",
                "          characters {",
                "            name",
                "          }",
                "        }",
                "      }",
                "  }",
                "}"
        }, "\n");
        return query;
    }

    @Override
    public ItemsHolder parseData(JSONObject jsonObject) throws JSONException {
        // getJSONObject throws JSONException if episode or credits is missing, null or not an
        // object, so such a reply aborts parsing instead of yielding an empty page.
        jsonObject = jsonObject.getJSONObject("episode");
        jsonObject = jsonObject.getJSONObject("credits");

        // optJSONObject gives null when paginatorInfo is absent, so parsePaginatorInfo receives
        // null rather than an exception being thrown here.
        PageInfo info = PodcastJsonUtils.parsePaginatorInfo(jsonObject.optJSONObject("paginatorInfo"));

        JSONArray jCredits = jsonObject.getJSONArray("data");
        // The list is presized to the array length, and entries keep the server's order.
        List<PodcastPersonEntry> creditsList = new ArrayList<>(jCredits.length());
        for (int i = 0; i < jCredits.length(); i++) {
            JSONObject jCredit = jCredits.getJSONObject(i);

            PodcastPersonEntry credits = PodcastJsonUtils.parseCredit(jCredit);
            creditsList.add(credits);
        }
        return new ItemsHolder( info, creditsList);
    }

    }
