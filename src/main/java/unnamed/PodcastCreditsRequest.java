/*
 * Builds and parses a GraphQL query for the credits of one podcast. The superclass receives the
 * operation name "get_podcast_credits", the context and the token. buildQuery writes the query
 * text from the podcast identifier and the optional paging and sort fields of the filter.
 * parseData reads podcast.credits from the response and returns its paging info together with the
 * parsed credit entries.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastCreditsRequest extends PodchaserQueryTask {
    public final EpisodeFilter options;
    public final Podcast podcast;

    public PodcastCreditsRequest(Context context, String token, Podcast podcast, EpisodeFilter options) {
        super("get_podcast_credits", context, token);
        this.options = options;
        this.podcast = podcast;
    }

    /**
     * Each set filter field adds one argument and unset ones are left out. For example, first 20,
     * page 2 and sort ASC give "first: 20,page: 2,sort: { sortBy: RELEVANCE, direction: ASCENDING
     * }"; with nothing set the result is an empty string.
     */
    @NonNull
    private String buildArguments() {
        List<String> arguments = new ArrayList();
        if (options.getFirst() != null) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            arguments.add(String.format(Locale.US, "first: %d", this.options.getFirst()));
        }

        if (options.getPage() != null) {
            arguments.add(String.format(Locale.US, "page: %d", this.options.getPage()));
        }

        if (options.getSortDirection() != null) {
            // Every direction other than ASC is sent as DESCENDING, and results are always ranked
            // by RELEVANCE.
            arguments.add(String.format("sort: { sortBy: RELEVANCE, direction: %s }", new Object[]{this.options.getSortDirection() == SortDirection.ASC ? "ASCENDING" : "DESCENDING"}));
        }

        return StringUtils.join(arguments, ",");
    }

    /**
     * The field names podcast, credits, paginatorInfo and data requested here must stay the same
     * as the names parseData reads.
     */
    @Override
    public String buildQuery() {
        // The lines are joined with newlines. buildArguments() fills the credits argument line
        // inside the query; with no arguments the parentheses are left out.
        return StringUtils.join(new String[]{"query {", "  podcast(", "    identifier: {", PodcastJsonUtils.formatIdentifier(3, this.podcast), "    }", "  ) {", "      credits" + PodcastJsonUtils.argumentList(this.buildArguments()) + " {", "        paginatorInfo {", "          count, currentPage, firstItem, hasMorePages, lastItem, lastPage, perPage, total", "        }", "        data {", "          id", "          role {", "            title", "          }", "          creator {", "            pcid, name, informalName, subtitleShort, subtitle, location, bio, url, birthday, imageUrl", "            socialLinks {", "              twitter, wikipedia", "            }", "          }", "          episodeCount", "        }", "      }", "  }", "}"}, "\n");
    }

    /**
     * getJSONObject and getJSONArray throw JSONException if podcast, credits or data is missing.
     */
    @NonNull
    @Override
    public ItemsHolder parseData(@NonNull JSONObject data) throws JSONException {
        ArrayList entries;
        JSONObject credits = data.getJSONObject("podcast").getJSONObject("credits");
        // paginatorInfo is optional: optJSONObject yields null when it is absent, and that null is
        // passed on to parsePaginatorInfo.
        PageInfo pageInfo = PodcastJsonUtils.parsePaginatorInfo(credits.optJSONObject("paginatorInfo"));
        JSONArray jsonData = credits.getJSONArray("data");
        // Presized to the array length; entries keep the response order.
        entries = new ArrayList(jsonData.length());
        for (int i = 0; i < jsonData.length(); i += 1) {
            entries.add(PodcastJsonUtils.parseCredit(jsonData.getJSONObject(i)));
        }

        return new ItemsHolder(pageInfo, entries);
    }
}
