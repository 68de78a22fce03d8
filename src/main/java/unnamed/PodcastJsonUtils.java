/*
 * Writes the GraphQL fragments the Podchaser queries embed (identifier blocks, paging arguments)
 * and reads the JSON shapes several responses share into app model objects. The readers build on
 * one another: parseLists uses parseUser and parsePaginatorInfo, parseCredit uses parseCreator,
 * and parseEpisodeWithPodcast uses parsePodcast, parseCategories and parseDate. Optional strings
 * come through JsonStringReader.getStringOrNull, while getJSONObject, getJSONArray and getString
 * throw JSONException for fields a shape requires. The class keeps no state, and formatDate and
 * parseDate share one UTC pattern.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.dranerex.kitchensink.audio.MediaFile;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the identifier blocks of Podchaser queries and parses the shapes the queries share:
 * paginator info, credits, users, lists, dates and episodes with their podcast.
 */
public final class PodcastJsonUtils {

    private PodcastJsonUtils() {
    }

    /**
     * A new SimpleDateFormat on each call, because that class is not thread-safe and a shared
     * instance could be used by several threads at once; UTC makes the result independent of the
     * device's time zone.
     */
    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String formatDate(Date date) {
        return dateFormat().format(date);
    }

    /** Null, empty or unparsable text gives null. */
    public static Date parseDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // DateFormat.parse reads from the start of the text, so characters after the seconds
            // are ignored rather than rejected.
            return dateFormat().parse(text);
        } catch (ParseException e) {
            // A malformed date is logged and then treated like a missing one, so one bad field
            // does not fail the whole parse.
            DebugLogger.error("PodcastGuru", "Bad Podchaser date: " + text);
            return null;
        }
    }

    /**
     * The id is escaped and quoted because it is a GraphQL string, while type stays bare as an
     * enum value; identifier(3, "42", "PODCHASER") gives the lines id: "42", and type: PODCHASER,
     * joined by TextFormats.indentAndJoin at indent 3.
     */
    private static String identifier(int indent, String id, String type) {
        return TextFormats.indentAndJoin(indent, "id: \"" + TextFormats.escapeJava(id) + "\",", "type: " + type);
    }

    /** An iTunes key goes by its Apple Podcasts id, any other podcast by its feed URL. */
    public static String formatIdentifier(int indent, Podcast podcast) {
        // getKey is sent as the id only when Podcast.isITunesId accepts it; for any other key the
        // feed URL is sent instead.
        return Podcast.isITunesId(podcast.getKey()) ? identifier(indent, podcast.getKey(), "APPLE_PODCASTS")
                : identifier(indent, podcast.getFeedUrl(), "RSS");
    }

    /** The Podchaser id when the manager knows it, otherwise the episode's guid. */
    public static String buildEpisodeIdentifier(Context context, int indent, Episode episode) {
        // containsKey is checked first so the manager is asked for a Podchaser id only for
        // episodes in its token cache; if that lookup still returns null, the GUID branch is taken
        // with the value of getTranscript.
        Integer podchaserId = PodchaserManager.getInstance(context).mEpisodeTokenCache.containsKey(episode.getEpisodeId())
                ? PodchaserManager.getInstance(context).getPodchaserEpisodeId(episode.getEpisodeId()) : null;
        return podchaserId != null ? identifier(indent, podchaserId.toString(), "PODCHASER")
                : identifier(indent, episode.getTranscript(), "GUID");
    }

    /**
     * The set paging fields as a GraphQL argument list, e.g. "(first: 50, page: 1, sort: { sortBy:
     * RELEVANCE, direction: DESCENDING })"; "" when none is set.
     */
    public static String formatPaging(EpisodeFilter filter, String sortBy) {
        // Arguments are added in the order first, page, sort and only for non-null fields, so a
        // filter with only page 2 set gives "(page: 2)".
        ArrayList<String> arguments = new ArrayList<>();
        if (filter.getFirst() != null) {
            // Locale.US keeps the numerals ASCII whatever the device locale is.
            arguments.add(String.format(Locale.US, "first: %d", filter.getFirst()));
        }
        if (filter.getPage() != null) {
            arguments.add(String.format(Locale.US, "page: %d", filter.getPage()));
        }
        if (filter.getSortDirection() != null) {
            // Only ASC maps to ASCENDING; any other set direction is sent as DESCENDING.
            arguments.add("sort: { sortBy: " + sortBy + ", direction: " + (filter.getSortDirection() == SortDirection.ASC ? "ASCENDING" : "DESCENDING") + " }");
        }
        return argumentList(TextUtils.join(", ", arguments));
    }

    /** The arguments as a GraphQL argument list, "(" + arguments + ")"; "" when there are none. */
    public static String argumentList(String arguments) {
        // arguments must not be null; an empty string yields no parentheses at all, since GraphQL
        // does not accept an empty argument list "()".
        return arguments.isEmpty() ? "" : "(" + arguments + ")";
    }

    public static PageInfo parsePaginatorInfo(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Missing fields fall back to optInt's 0 and optBoolean's false, so an absent hasMorePages
        // reads as no more pages.
        return new PageInfo(json.optInt("currentPage"), json.optBoolean("hasMorePages"));
    }

    public static Identifier parseCreator(JSONObject json) {
        // json must be non-null; socialLinks is optional, but when the object is present
        // SocialLinks is built even if twitter and wikipedia are both absent.
        JSONObject links = json.optJSONObject("socialLinks");
        return new Identifier(JsonStringReader.getStringOrNull(json, "pcid"), JsonStringReader.getStringOrNull(json, "name"),
                JsonStringReader.getStringOrNull(json, "informalName"), JsonStringReader.getStringOrNull(json, "subtitleShort"),
                JsonStringReader.getStringOrNull(json, "subtitle"), JsonStringReader.getStringOrNull(json, "location"),
                JsonStringReader.getStringOrNull(json, "bio"), JsonStringReader.getStringOrNull(json, "imageUrl"),
                JsonStringReader.getStringOrNull(json, "birthday"), JsonStringReader.getStringOrNull(json, "url"),
                links == null ? null : new Identifier.SocialLinks(JsonStringReader.getStringOrNull(links, "twitter"),
                        JsonStringReader.getStringOrNull(links, "wikipedia")));
    }

    /** creator and role are required; id, episodeCount and podcast are read when present. */
    public static PodcastPersonEntry parseCredit(JSONObject json) throws JSONException {
        JSONObject podcast = json.optJSONObject("podcast");
        PodcastPersonEntry.PodcastInfo info = null;
        if (podcast != null) {
            // title and imageUrl are read twice, filling owner and keywords as well, the same
            // slots parsePodcast uses for a podcast's title and artwork.
            info = new PodcastPersonEntry.PodcastInfo(JsonStringReader.getStringOrNull(podcast, "id"),
                    JsonStringReader.getStringOrNull(podcast, "title"), JsonStringReader.getStringOrNull(podcast, "imageUrl"),
                    JsonStringReader.getStringOrNull(podcast, "rssUrl"), JsonStringReader.getStringOrNull(podcast, "applePodcastsId"),
                    JsonStringReader.getStringOrNull(podcast, "title"), JsonStringReader.getStringOrNull(podcast, "imageUrl"));
        }
        // getJSONObject and getString throw JSONException when creator, role or the role's title
        // is missing; an absent episodeCount reads as 0.
        return new PodcastPersonEntry(JsonStringReader.getStringOrNull(json, "id"), parseCreator(json.getJSONObject("creator")),
                json.getJSONObject("role").getString("title"), json.optInt("episodeCount"), info);
    }

    /**
     * Joins category titles with commas, skipping entries that are not objects or have empty
     * titles: [{title: News}, {title: ""}, {title: Comedy}] gives "News,Comedy"; no categories key
     * gives null, but an array with no usable title gives "".
     */
    private static String parseCategories(JSONObject podcast) {
        JSONArray categories = podcast.optJSONArray("categories");
        if (categories == null) {
            return null;
        }
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i);
            if (category != null && !TextUtils.isEmpty(JsonStringReader.getStringOrNull(category, "title"))) {
                titles.add(JsonStringReader.getStringOrNull(category, "title"));
            }
        }
        return TextUtils.join(",", titles);
    }

    /** A Podchaser user: code is the id, title the username, description the profile image. */
    public static LabelSet parseUser(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new LabelSet(JsonStringReader.getStringOrNull(json, "id"), JsonStringReader.getStringOrNull(json, "username"),
                JsonStringReader.getStringOrNull(json, "displayName"), JsonStringReader.getStringOrNull(json, "informalName"),
                JsonStringReader.getStringOrNull(json, "profileImageUrl"));
    }

    public static ItemsHolder parseLists(JSONObject lists) throws JSONException {
        // data is required, as is each list's id; owners, items and their data arrays are
        // optional.
        JSONArray data = lists.getJSONArray("data");
        ArrayList<PodcastHeader> result = new ArrayList<>(data.length());
        for (int i = 0; i < data.length(); i++) {
            JSONObject list = data.getJSONObject(i);
            JSONObject owners = list.optJSONObject("owners");
            JSONArray ownerData = owners == null ? null : owners.optJSONArray("data");
            JSONObject items = list.optJSONObject("items");
            JSONArray itemData = items == null ? null : items.optJSONArray("data");
            ArrayList<String> imageUrls = new ArrayList<>();
            // Every item with a non-empty imageUrl adds its artwork, and a list without items gets
            // an empty image list, not null; each entry of the items array must be an object or
            // getJSONObject throws.
            for (int j = 0; itemData != null && j < itemData.length(); j++) {
                JSONObject item = itemData.getJSONObject(j).optJSONObject("item");
                if (item != null && !TextUtils.isEmpty(JsonStringReader.getStringOrNull(item, "imageUrl"))) {
                    imageUrls.add(JsonStringReader.getStringOrNull(item, "imageUrl"));
                }
            }
            // Only the first owner is kept; an empty or absent owners array gives a null owner.
            result.add(new PodcastHeader(list.getString("id"), JsonStringReader.getStringOrNull(list, "title"),
                    JsonStringReader.getStringOrNull(list, "description"),
                    ownerData == null || ownerData.length() == 0 ? null : parseUser(ownerData.getJSONObject(0)), imageUrls));
        }
        // Absent paginatorInfo gives the holder a null PageInfo.
        return new ItemsHolder(parsePaginatorInfo(lists.optJSONObject("paginatorInfo")), result);
    }

    /** A podcast without an Apple Podcasts id or feed URL gives null. */
    public static Podcast parsePodcast(JSONObject podcastJson) {
        Podcast podcast = new Podcast();
        String feedUrl = JsonStringReader.getStringOrNull(podcastJson, "rssUrl");
        // The feed URL is stored even when the Apple id becomes the key, so the podcast keeps
        // both.
        podcast.setFeedUrl(feedUrl);
        String appleId = JsonStringReader.getStringOrNull(podcastJson, "applePodcastsId");
        // An id accepted by isITunesId wins; otherwise the feed URL becomes an imported key; with
        // neither, the JSON can't be tied to a podcast and null is returned.
        if (Podcast.isITunesId(appleId)) {
            podcast.setKey(appleId);
        } else if (!TextUtils.isEmpty(feedUrl)) {
            podcast.setImportedKey(feedUrl);
        } else {
            return null;
        }
        // The podcast's fields as the search clients and the database fill them: the name is the owner, the artist
        // the title, the description the publisher, the artwork the keywords.
        podcast.setOwner(JsonStringReader.getStringOrNull(podcastJson, "title"));
        podcast.setPublisher(JsonStringReader.getStringOrNull(podcastJson, "description"));
        podcast.setKeywords(JsonStringReader.getStringOrNull(podcastJson, "imageUrl"));
        podcast.setLanguage(JsonStringReader.getStringOrNull(podcastJson, "language"));
        JSONObject author = podcastJson.optJSONObject("author");
        // The title comes from the author's name, not from the title field.
        podcast.setTitle(author == null ? null : JsonStringReader.getStringOrNull(author, "name"));
        podcast.setCategory(parseCategories(podcastJson));
        return podcast;
    }

    /** An episode without a guid or a usable podcast gives null. */
    public static Pair<Episode, Podcast> parseEpisodeWithPodcast(JSONObject json) {
        JSONObject podcastJson = json.optJSONObject("podcast");
        String guid = JsonStringReader.getStringOrNull(json, "guid");
        // Both a podcast object and a non-empty guid are required; either missing, or parsePodcast
        // rejecting the podcast, ends in null.
        Podcast podcast = podcastJson == null || TextUtils.isEmpty(guid) ? null : parsePodcast(podcastJson);
        if (podcast == null) {
            return null;
        }
        // The episode is keyed by its guid together with the podcast's key, whichever of the Apple
        // id or feed URL parsePodcast chose.
        Episode episode = new Episode(guid, podcast.getKey());
        episode.setTitle(JsonStringReader.getStringOrNull(json, "title"));
        episode.setDescription(JsonStringReader.getStringOrNull(json, "description"));
        episode.setPublishDate(parseDate(JsonStringReader.getStringOrNull(json, "airDate")));
        episode.setItunesImage(JsonStringReader.getStringOrNull(json, "imageUrl"));
        // getOwner holds the podcast title here, as parsePodcast filled it.
        episode.setCollectionName(podcast.getOwner());
        episode.setMediaFile(new MediaFile(JsonStringReader.getStringOrNull(json, "audioUrl"), null, json.optLong("fileSize")));
        // length is in seconds, so 1800 becomes 1,800,000 ms; a missing length, like a missing
        // fileSize above, reads as 0.
        episode.setItunesDurationMillis(json.optLong("length") * 1000);
        return new Pair<>(episode, podcast);
    }
}
