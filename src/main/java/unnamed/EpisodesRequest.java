/*
 * Builds a GraphQL query text for a page of episodes, with optional page size, page number,
 * trending sort direction and air-date range, and parses the response into an EpisodesResult.
 * buildQuery combines buildPaginationArgs and buildFiltersArg, and parseData turns the episodes
 * object into an episode list plus podcasts keyed by podcast key.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpisodesRequest extends PodchaserQueryTask {
    public final EpisodeFilter filter;
    public final Date fromDate;
    public final Date toDate;

    public EpisodesRequest(Context context, String tag, EpisodeFilter episodeFilter, Date date, Date date2) {
        super("get_episodes", context, tag);
        this.filter = episodeFilter;
        this.fromDate = date;
        this.toDate = date2;
    }

    /**
     * Adds each argument only when the filter sets it, so with none set the result is empty and
     * the query gets a blank indented line; e.g. first=20, page=2, ASC gives "first: 20, page: 2,
     * sort: { sortBy: TRENDING, direction: ASCENDING }".
     */
    private String buildPaginationArgs() {
        ArrayList arrayList = new ArrayList();
        if (this.filter.getFirst() != null) {
            arrayList.add(String.format(Locale.US, "first: %d", this.filter.getFirst()));
        }
        if (this.filter.getPage() != null) {
            arrayList.add(String.format(Locale.US, "page: %d", this.filter.getPage()));
        }
        if (this.filter.getSortDirection() != null) {
            // The sort key is always TRENDING; only the direction varies, and any non-ASC value
            // maps to DESCENDING.
            arrayList.add(String.format("sort: { sortBy: TRENDING, direction: %s }", this.filter.getSortDirection() == SortDirection.ASC ? "ASCENDING" : "DESCENDING"));
        }
        return StringUtils.join(arrayList, ", ");
    }

    /**
     * Returns an empty string, dropping the date filter entirely, when either date is null or
     * fromDate is after toDate; equal dates are kept as a single-day range.
     */
    public final String buildFiltersArg() {
        if (this.toDate == null || this.fromDate == null) {
            return "";
        }
        if (this.fromDate.after(this.toDate)) {
            return "";
        }
        return String.format("filters: { airDate: { from: \"%s\", to: \"%s\"} }", PodcastJsonUtils.formatDate(this.fromDate), PodcastJsonUtils.formatDate(this.toDate));
    }

    @Override
    public String buildQuery() {
        // Lines are joined with newlines into one query, and paginatorInfo is requested alongside
        // the data so parseData can report paging state.
        return StringUtils.join(new String[]{"query {", "  episodes(", "    " + buildPaginationArgs(), "    paginationType: PAGE", "    " + buildFiltersArg(), "  ) {", "        paginatorInfo {", "          count, currentPage, firstItem, hasMorePages, lastItem, lastPage, perPage, total", "        }", "        data {", "          guid, title, description, airDate, imageUrl, audioUrl, fileSize, length", "          podcast {", "            applePodcastsId, title, description, rssUrl, imageUrl, language", "            author { name }", "            categories { title }", "          }", "        }", "  }", "}"}, "\n");
    }

    @Override
    public EpisodesResult parseData(JSONObject data) throws JSONException {
        Pair<Episode, Podcast> pair;
        JSONObject episodesJson = data.getJSONObject("episodes");
        // optJSONObject tolerates a missing paginatorInfo, while getJSONObject and getJSONArray
        // throw JSONException if episodes or data is absent.
        PageInfo paginatorInfo = PodcastJsonUtils.parsePaginatorInfo(episodesJson.optJSONObject("paginatorInfo"));
        JSONArray dataArray = episodesJson.getJSONArray("data");
        ArrayList episodes = new ArrayList(dataArray.length());
        HashMap podcasts = new HashMap();
        for (int i = 0; i < dataArray.length(); i++) {
            pair = PodcastJsonUtils.parseEpisodeWithPodcast(dataArray.getJSONObject(i));
            // Entries that parse to null are skipped, so the episode list can be shorter than the
            // data array.
            if (pair != null) {
                episodes.add((Episode) pair.first);
                Podcast podcast = (Podcast) pair.second;
                // Podcasts are deduplicated by key; when several episodes share a podcast, the
                // last one parsed wins.
                podcasts.put(podcast.getKey(), podcast);
            }
        }
        return new EpisodesResult(paginatorInfo, episodes, podcasts);
    }
}
