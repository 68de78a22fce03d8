/*
 * Talks to The Podcast Index web API to look up podcasts by GUID, search by term and fetch value
 * data (a model plus recipients with split shares), turning the JSON replies into Podcast and
 * PodcastValue objects. Signed requests build X-Auth-Date and the Authorization hash from the same
 * epoch-seconds value. Fetched values sit in a per-instance cache keyed by feed URL.
 * resolvePodcastValue checks that cache and the podcast's stored list, fetches only when nothing
 * usable is there or it is stale, caches the result or the emptyValue sentinel, and saves the
 * merged list through PodcastDbUtil. Fetch and parse methods block the calling thread, while
 * refreshPodcastValue and searchPodcasts hand their work to AsyncLoader's background executor.
 */
package com.dranerex.podcastguru.repository.tpi;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.kitchensink.syndication.PodcastValueRecipient;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AndroidUtils;
import unnamed.AppConfig;
import unnamed.AsyncLoader;
import unnamed.Callbacks;
import unnamed.ApiError;
import unnamed.DebugLogger;
import unnamed.ExpiringCache;
import unnamed.HttpUtils;
import unnamed.JsonStringReader;
import unnamed.Genre;
import unnamed.PodcastHelper;
import unnamed.DbResult;

public class PodcastIndexRepository {

    public static final PodcastValue emptyValue = new PodcastValue("", "", null, 0L, PodcastValue.InfoSourceType.PODCAST_INDEX); // sentinel cached for feeds that have no value splits
    private static final String TAG = "PodcastGuru";
    /**
     * Age limit used by isStale: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; the L on the last
     * factor makes the product a long.
     */
    private static final long ONE_WEEK_MILLIS = 7 * 24 * 60 * 60 * 1000L;
    /**
     * Maps a category name as sent by The Podcast Index to an app Genre; filled once in the static
     * block and read by parseCategory.
     */
    public static final HashMap<String, Genre> categoryMap = new HashMap<>();
    /**
     * Lifetime given to valueCache: 86,400,000 ms.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
    /**
     * Set on the first getInstance call and returned by every later one.
     */
    public static PodcastIndexRepository instance;

    static {
        // Each genre is first mapped under its own categoryName so exact names resolve directly;
        // the aliases below are added afterwards and would replace an entry whose key they share.
        for (Genre category : Genre.GENRES) {
            categoryMap.put(category.categoryName, category);
        }

        // Additional category names mapped to app categories
        categoryMap.put("Games", Genre.LEISURE);
        // Several feed category names fold into one genre, e.g. both Games and Hobbies give
        // Genre.LEISURE.
        categoryMap.put("Hobbies", Genre.LEISURE);
        categoryMap.put("Government", Genre.GOVERNMENT);
        categoryMap.put("Organizations", Genre.GOVERNMENT);
        categoryMap.put("Kids", Genre.KIDS_FAMILY);
        categoryMap.put("Family", Genre.KIDS_FAMILY);
        categoryMap.put("News", Genre.NEWS);
        categoryMap.put("Politics", Genre.NEWS);
        categoryMap.put("Religion", Genre.RELIGION_SPIRITUALITY);
        categoryMap.put("Spirituality", Genre.RELIGION_SPIRITUALITY);
        categoryMap.put("Science", Genre.SCIENCE);
        categoryMap.put("Medicine", Genre.SCIENCE);
        categoryMap.put("Society", Genre.SOCIETY_CULTURE);
        categoryMap.put("Culture", Genre.SOCIETY_CULTURE);
        categoryMap.put("Sports", Genre.SPORTS);
        categoryMap.put("Recreation", Genre.SPORTS);
        categoryMap.put("Tv", Genre.TV_FILM);
        categoryMap.put("Film", Genre.TV_FILM);
    }
    /**
     * Application context, kept so the long-lived shared instance does not hold an Activity or
     * other short-lived context.
     */
    public final Context context;
    /**
     * Feed URL to PodcastValue cache; storeValue and getCachedValue, both synchronized, are the
     * methods here that write and read it.
     */
    public final ExpiringCache valueCache = new ExpiringCache(DAY_MILLIS);

    public PodcastIndexRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns the app category name for the first string value in the object that categoryMap
     * knows (keys themselves are not looked up); for example a value of "Hobbies" yields
     * Genre.LEISURE's categoryName. Null input, an empty object or no matching value gives null.
     */
    public static String parseCategory(JSONObject jsonCategories) {
        if (jsonCategories == null) {
            return null;
        }

        // Follows the JSONObject's key order, so when several values match, the first one reached
        // wins.
        for (Iterator<String> iterator = jsonCategories.keys(); iterator.hasNext(); ) {
            String next = iterator.next();
            String value = JsonStringReader.getStringOrNull(jsonCategories, next);
            Genre category = categoryMap.get(value);
            if (category != null) {
                return category.categoryName;
            }
        }

        return null;
    }

    /**
     * Builds the Authorization value: SHA-1 of API key + API secret + epochSeconds as decimal
     * text, hex-encoded to 40 lowercase characters. Callers pass the same epochSeconds they send
     * as X-Auth-Date so the two headers agree.
     */
    public static String createAuthHeader(long epochSeconds) {
        String key = AppConfig.getTpiApiKey() + AppConfig.getTpiApiSecret() + epochSeconds;
        return new String(Hex.encodeHex(DigestUtils.sha1(key)));
    }

    /**
     * Synchronized so concurrent first calls create a single instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized PodcastIndexRepository getInstance(Context context) {
        if (instance == null) {
            instance = new PodcastIndexRepository(context);
        }
        return instance;
    }

    // Returns true if this value came from The Podcast Index and was last updated more than a week ago (or never)
    public static boolean isStale(PodcastValue splits) {
        // Example: a PODCAST_INDEX value updated eight days ago is 691,200,000 ms old, above
        // ONE_WEEK_MILLIS, so stale. Null and values of any other source type are never stale.
        return splits != null && splits.getInfoSourceType() == PodcastValue.InfoSourceType.PODCAST_INDEX && (splits.getLastUpdated() == null || System.currentTimeMillis() - splits.getLastUpdated() > ONE_WEEK_MILLIS);
    }

    // Merges a new PodcastValue from The Podcast Index into a list of PodcastValues, replacing
    // one with info source type PODCAST_INDEX if we had one in the original list.
    public static List<PodcastValue> mergeValue(List<PodcastValue> oldSplits, PodcastValue newSplits) {
        // Example: [A from another source, B from PODCAST_INDEX] merged with C gives [A, C]; a
        // null old list gives [C]. The new value always ends up last.
        List<PodcastValue> result;
        if (oldSplits == null) {
            result = new ArrayList<>();
            result.add(newSplits);
        } else {
            // Works on a copy, so oldSplits is left unchanged; every PODCAST_INDEX entry is
            // removed, not just the first.
            result = new ArrayList<>(oldSplits);
            result.removeIf(oldValue -> oldValue.getInfoSourceType() == PodcastValue.InfoSourceType.PODCAST_INDEX);
            result.add(newSplits);
        }
        return result;
    }

    /**
     * Synchronized with getCachedValue so cache reads and writes do not interleave;
     * resolvePodcastValue stores either a fetched value or emptyValue here.
     */
    public final synchronized void storeValue(String feedUrl, PodcastValue value) {
        valueCache.put(feedUrl, value);
    }

    /**
     * Posts the GUIDs as a JSON array to the batch endpoint and parses the feeds in the reply.
     * Does not throw: null or empty input skips the request, and HTTP errors, a missing body,
     * parse and network failures all return an empty list, so callers cannot tell "not found" from
     * failure.
     */
    public final List<Podcast> fetchBatch(List<String> guids) {
        if (guids == null || guids.isEmpty()) {
            return Collections.emptyList();
        }
        OkHttpClient client = HttpUtils.getClient(context);
        Response response = null;
        try {
            Gson gson = new Gson();
            // TypeToken keeps the List<String> element type for Gson, which writes a plain JSON
            // array of strings.
            Type myType = new TypeToken<List<String>>() {}.getType();
            RequestBody body = RequestBody.create(gson.toJson(guids, myType), MediaType.get("application/json; charset=utf-8"));
            // One timestamp feeds both X-Auth-Date and the signature.
            long epochSeconds = System.currentTimeMillis() / 1000;
            response = FirebasePerfOkHttpClient.execute(client.newCall(new Request.Builder()
                    .url("https://api.podcastindex.org/api/1.0/podcasts/batch/byguid")
                    .post(body)
                    .header("User-Agent", AndroidUtils.getUserAgent(context))
                    .header("X-Auth-Date", Long.toString(epochSeconds))
                    .header("X-Auth-Key", AppConfig.getTpiApiKey())
                    .header("Authorization", createAuthHeader(epochSeconds))
                    .build()));

            // Check for errors
            if (!response.isSuccessful()) {
                int code = response.code();
                DebugLogger.debug(TAG, "TPI Podcast fetch response code: " + code);
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    // string() consumes the body, so it is read here only on the error path that
                    // returns right after.
                    DebugLogger.debug(TAG, "TPI Podcast fetch responseBody: " + responseBody.string());
                }
                // A 4xx reply is logged as missing data; every non-success code ends in the same
                // empty list.
                if (code >= 400 && code < 500) {
                    DebugLogger.debug(TAG, "TPI: no Podcast data for guids " + guids);
                }
                return Collections.emptyList();
            }

            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                DebugLogger.error(TAG, "TPI PodcastValue fetch: ResponseBody is null!");
                return Collections.emptyList();
            }
            String bodyStr = responseBody.string();
            JSONObject result = new JSONObject(bodyStr);
            return parsePodcasts(result);
        } catch (Exception e) {
            DebugLogger.error(TAG, "TPI Podcast fetch failed", e);
            return Collections.emptyList();
        } finally {
            if (response != null) {
                // Closing releases the connection on every path, including the early returns.
                response.close();
            }
        }
    }

    /**
     * Looks up one podcast, sending feedUrl as the guid query value, and parses the "feed" object
     * of the reply. Returns null on 4xx and on any other failure too: the ApiError thrown for
     * other codes or a missing body is caught below, logged and turned into null.
     */
    public Podcast fetchPodcast(String feedUrl) {
        OkHttpClient client = HttpUtils.getClient(context);
        Response response = null;
        try {
            String url = Uri.parse("https://api.podcastindex.org/api/1.0/podcasts/byguid").buildUpon()
                    .appendQueryParameter("guid", feedUrl)
                    .build()
                    .toString();
            long epochSeconds = System.currentTimeMillis() / 1000;
            response = FirebasePerfOkHttpClient.execute(client.newCall(new Request.Builder()
                    .url(url)
                    .header("User-Agent", AndroidUtils.getUserAgent(context))
                    .header("X-Auth-Date", Long.toString(epochSeconds)).header("X-Auth-Key", AppConfig.getTpiApiKey()).header("Authorization", createAuthHeader(epochSeconds)).get().build()));

            // Check for errors
            if (!response.isSuccessful()) {
                int code = response.code();
                DebugLogger.debug(TAG, "TPI Podcast fetch response code: " + code);
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    DebugLogger.debug(TAG, "TPI Podcast fetch responseBody: " + responseBody.string());
                }
                if (code < 400 || code >= 500) {
                    throw new ApiError("TPI Podcast fetch, server responded with a " + code);
                }
                DebugLogger.debug(TAG, "TPI: no Podcast data for guid " + feedUrl);
                return null;
            }

            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new ApiError("TPI PodcastValue fetch: ResponseBody is null!");
            }
            String bodyStr = responseBody.string();
            JSONObject result = new JSONObject(bodyStr);
            // getJSONObject throws when "feed" is absent, which also ends in null through the
            // catch.
            return parsePodcast(result.getJSONObject("feed"));
        } catch (Exception e) {
            DebugLogger.error(TAG, "TPI Podcast fetch failed", e);
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * @param feedUrl feed URL to look up
     * @return PodcastValue, or null if The Podcast Index doesn't have a value, or throws an Exception on error (exception will have the error from the server if available)
     */
    public final PodcastValue fetchPodcastValue(String feedUrl) throws PodcastIndexException {
        OkHttpClient client = HttpUtils.getClient(context);
        Response response = null;
        // Declared outside the try so the catch can use the server's text as the error message
        // when parsing fails after the body was read.
        String bodyStr = null;
        try {
            String url = Uri.parse("https://api.podcastindex.org/api/1.0/value/byfeedurl").buildUpon()
                    .appendQueryParameter("url", feedUrl)
                    .build()
                    .toString();


            response = FirebasePerfOkHttpClient.execute(client.newCall(new Request.Builder().url(url).get().build()));

            int code = response.code();
            // Only exactly 200 is parsed; other 2xx and 3xx codes fall to the error branch along
            // with 5xx.
            if (code == 200) {
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    throw new PodcastIndexException("TPI PodcastValue fetch: ResponseBody is null!");
                }
                bodyStr = responseBody.string();

                JSONObject jsonObject = new JSONObject(bodyStr);
                DebugLogger.debug(TAG, "TPI PodcastValue fetch: " + jsonObject);
                return parsePodcastValue(jsonObject);
            } else if (code >= 400 && code < 500) {
                DebugLogger.debug(TAG, "TPI: no PodcastValue data for " + feedUrl);
                return null;
            } else {
                DebugLogger.debug(TAG, "TPI PodcastValue fetch response code: " + code);
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    DebugLogger.debug(TAG, "TPI PodcastValue fetch responseBody: " + responseBody.string());
                }

                throw new PodcastIndexException("TPI PodcastValue fetch, server responded with a " + response.code());
            }
        } catch (Exception e) {
            // Exceptions thrown above pass through unchanged; others are wrapped, preferring the
            // body text, so a non-JSON 200 reply becomes a PodcastIndexException whose message is
            // that text.
            if (e instanceof PodcastIndexException) {
                throw (PodcastIndexException)e;
            } else if (!TextUtils.isEmpty(bodyStr)) {
                throw new PodcastIndexException(bodyStr);
            }
            throw new PodcastIndexException(e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Splits the GUIDs into chunks of at most 20 and fetches them one after another on the calling
     * thread: 45 GUIDs give chunks of 20, 20 and 5 and three requests. A failed chunk adds
     * nothing, so the result can be shorter than the input. guids must not be null, since Guava's
     * partition rejects it.
     */
    public List<Podcast> fetchPodcastsInBatches(List<String> guids) {
        final int MAX_BATCH_SIZE = 20;
        List<List<String>> batches = Lists.partition(guids, MAX_BATCH_SIZE);

        List<Podcast> result = new ArrayList<>();
        for (List<String> chunk : batches) {
            result.addAll(fetchBatch(chunk));
        }
        return result;
    }

    /**
     * Casts the cache entry back to PodcastValue; the result may be the emptyValue sentinel, which
     * callers must check for.
     */
    public final synchronized PodcastValue getCachedValue(String feedUrl) {
        return (PodcastValue)valueCache.get(feedUrl);
    }

    /**
     * Builds a Podcast from one feed object. Only "url" is required (missing or empty throws
     * JSONException); the other string fields may be absent. The JSON fields land in these
     * setters: "title" in setOwner, "description" in setPublisher, "author" in setTitle, "artwork"
     * in setKeywords, "image" in setDescription and "itunesType" in setEtag, so the matching
     * getters return those JSON values.
     */
    public final Podcast parsePodcast(JSONObject podcast) throws JSONException {
        Podcast result = new Podcast();

        String feedUrl = podcast.getString("url");
        if (TextUtils.isEmpty(feedUrl)) {
            throw new JSONException("feedUrl is empty");
        }
        result.setFeedUrl(feedUrl);
        String itunesId = JsonStringReader.getStringOrNull(podcast, "itunesId");
        // An itunesId that is missing, empty or "0" counts as absent, so the feed URL becomes the
        // imported key; otherwise the id string is the key.
        if (TextUtils.isEmpty(itunesId) || "0".equals(itunesId)) {
            result.setImportedKey(feedUrl);
        } else {
            result.setKey(podcast.getString("itunesId"));
        }

        String chaptersUrl = JsonStringReader.getStringOrNull(podcast, "podcastGuid");
        // When the feed has no podcastGuid, the normalized feed URL is stored in its place.
        if (TextUtils.isEmpty(chaptersUrl)) {
            result.setChaptersUrl(result.getNormalizedFeedUrl());
        } else {
            result.setChaptersUrl(chaptersUrl);
        }

        result.setOwner(JsonStringReader.getStringOrNull(podcast, "title"));
        result.setPublisher(JsonStringReader.getStringOrNull(podcast, "description"));
        result.setTitle(JsonStringReader.getStringOrNull(podcast, "author"));
        result.setKeywords(JsonStringReader.getStringOrNull(podcast, "artwork"));
        result.setDescription(JsonStringReader.getStringOrNull(podcast, "image"));
        result.setEtag(JsonStringReader.getStringOrNull(podcast, "itunesType"));

        // category
        JSONObject jsonCategories = podcast.optJSONObject("categories");
        result.setCategory(parseCategory(jsonCategories));


        // A value block, when present, must have "model" and "destinations", and each destination
        // an integer "split", or the whole parse throws; unlike parsePodcastValue, no destination
        // is dropped here.
        JSONObject value = podcast.optJSONObject("value");
        if (value != null) {
            JSONObject jsonModel = value.getJSONObject("model");
            // Stamped with the current time and PODCAST_INDEX as source, so isStale treats it as
            // fresh for a week.
            PodcastValue podcastValue = new PodcastValue(
                    JsonStringReader.getStringOrNull(jsonModel, "type"),
                    JsonStringReader.getStringOrNull(jsonModel, "method"),
                    JsonStringReader.getStringOrNull(jsonModel, "suggested"),
                    System.currentTimeMillis(), PodcastValue.InfoSourceType.PODCAST_INDEX);

            JSONArray jsonDestinations = value.getJSONArray("destinations");
            for (int j = 0; j < jsonDestinations.length(); j++) {
                JSONObject jsonDestination = jsonDestinations.getJSONObject(j);
                podcastValue.addRecipient(new PodcastValueRecipient(JsonStringReader.getStringOrNull(jsonDestination, "name"),
                        JsonStringReader.getStringOrNull(jsonDestination, "type"),
                        JsonStringReader.getStringOrNull(jsonDestination, "address"),
                        JsonStringReader.getStringOrNull(jsonDestination, "customKey"), JsonStringReader.getStringOrNull(jsonDestination, "customValue"),
                        jsonDestination.getInt("split"), jsonDestination.optBoolean("fee")));
            }

            // singletonList is immutable; mergeValue copies the list before changing it.
            result.setValueSplits(Collections.singletonList(podcastValue));
        }

        // funding info
        JSONObject funding = podcast.optJSONObject("funding");
        // Funding url and message are stored through setName and setAuthor.
        if (funding != null) {
            result.setName(JsonStringReader.getStringOrNull(funding, "url"));
            result.setAuthor(JsonStringReader.getStringOrNull(funding, "message"));
        }

        // fill in copyright with language if it is available
        String language = JsonStringReader.getStringOrNull(podcast, "language");
        if (!TextUtils.isEmpty(language)) {
            result.setCopyright(language);
        }

        return result;
    }

    /**
     * Parses a value/byfeedurl reply. "value", "model", its "type" and "method", and
     * "destinations" are required; "suggested" may be null. Each destination needs a non-empty
     * address and type and a positive split, else it is logged and skipped: splits of 90, 0 and 10
     * keep two recipients, and a missing split reads as 0 and is dropped.
     */
    public final PodcastValue parsePodcastValue(JSONObject podcastValueData) throws JSONException {
        JSONObject value = podcastValueData.getJSONObject("value");
        JSONObject jsonModel = value.getJSONObject("model");
        String type = jsonModel.getString("type");
        String method = jsonModel.getString("method");
        JSONArray jsonDestinations = value.getJSONArray("destinations");

        // Grab the suggestion to use
        String suggestion = JsonStringReader.getStringOrNull(jsonModel, "suggested");

        // Go through all the recipients and get them into a list
        List<PodcastValueRecipient> recipients = new ArrayList<>();
        for (int j = 0; j < jsonDestinations.length(); j++) {
            JSONObject jsonDestination = jsonDestinations.getJSONObject(j);

            String recipientAddress = JsonStringReader.getStringOrNull(jsonDestination, "address");
            String recipientType = JsonStringReader.getStringOrNull(jsonDestination, "type");
            int split = jsonDestination.optInt("split");

            if (TextUtils.isEmpty(recipientAddress) || TextUtils.isEmpty(recipientType) || split <= 0) {
                DebugLogger.error(TAG, "TPI: bad PodcastValueRecipient data: address=" + recipientAddress + ", type=" + recipientType + ", split=" + split);
            } else {
                recipients.add(new PodcastValueRecipient(JsonStringReader.getStringOrNull(jsonDestination, "name"), recipientType, recipientAddress,
                        JsonStringReader.getStringOrNull(jsonDestination, "customKey"), JsonStringReader.getStringOrNull(jsonDestination, "customValue"),
                        split, jsonDestination.optBoolean("fee", false)));
            }
        }

        return new PodcastValue(type, method, suggestion,
                recipients, new ArrayList<>(), System.currentTimeMillis(), PodcastValue.InfoSourceType.PODCAST_INDEX);
    }

    /**
     * A found count of 0 returns an empty list without reading "feeds"; otherwise "feeds" must
     * exist, and one bad entry makes parsePodcast throw and fails the whole batch.
     */
    public final List<Podcast> parsePodcasts(JSONObject podcastSearchResult) throws JSONException {
        if (podcastSearchResult.getInt("found") == 0) {
            return Collections.emptyList();
        }

        JSONArray array = podcastSearchResult.getJSONArray("feeds");

        List<Podcast> feeds = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject podcast = array.getJSONObject(i);
            Podcast result = parsePodcast(podcast);
            feeds.add(result);
        }

        return feeds;
    }

    public void refreshPodcastValue(Podcast original, Consumer<PodcastValue> callback) {
        // Runs resolvePodcastValue off the calling thread under a task key built from the
        // podcast's key; the callback gets the value, or null both when there is none and when the
        // task fails.
        AsyncLoader.execute("refresh_podcast_value:" + original.getKey(), context, AsyncLoader.backgroundExecutor, () -> resolvePodcastValue(original)).execute(callback::accept, (x) -> {
            // report failure as null
            callback.accept(null);
        });
    }

    /**
     * Decides whether a network fetch is needed, then stores and saves the result. It may do
     * network and database work, so it must run off the main thread, as refreshPodcastValue
     * arranges.
     */
    public PodcastValue resolvePodcastValue(Podcast original) {
        String feedUrl = original.getFeedUrl();

        // Feeds with no URL or a Patreon auth URL are not looked up.
        if (TextUtils.isEmpty(feedUrl) || PodcastHelper.isPatreonAuthUrl(feedUrl)) {
            return null;
        }

        // See if we have a recent PodcastValue from The Podcast Index, either in the Podcast
        // object or in our cache.
        final List<PodcastValue> originalPodcastValues = original.getValueSplits();
        PodcastValue originalSplits = null;
        if (originalPodcastValues != null && !originalPodcastValues.isEmpty()) {
            // Only the first PODCAST_INDEX entry of the podcast's stored list is compared with the
            // cache.
            originalSplits = originalPodcastValues.stream().filter(split -> split.getInfoSourceType() == PodcastValue.InfoSourceType.PODCAST_INDEX).findFirst().orElse(null);
        }

        PodcastValue splits = getCachedValue(feedUrl);
        if (splits != null) {
            // An entry with no recipients counts as missing. If the podcast has no PODCAST_INDEX
            // entry either, the equality check then returns null without fetching, so a feed
            // cached as having no value is not queried again while that entry lives.
            if (splits.getRecipients().isEmpty()) {
                // If this is our "empty" value then treat it as if missing.
                splits = null;
            }

            // Use the cached value directly if it matches the one stored with the podcast.
            if (Objects.equals(splits, originalSplits)) {
                // A cached value equal to the podcast's own is returned without touching the
                // database, since the podcast already holds it.
                return splits;
            }
        }

        // Fetch when nothing usable is cached or the cached value is over a week old; a fresh
        // cached value that differs from the podcast's skips the fetch and goes straight to the
        // merge.
        if (splits == null || isStale(splits)) {
            try {
                splits = fetchPodcastValue(feedUrl);
            } catch (PodcastIndexException e) {
                DebugLogger.error(TAG, "Failed to fetch PodcastValue", e);
                // A fetch error returns null and caches nothing, so the next call tries again.
                return null;
            }
            // No value, or one failing isLightningValid, caches emptyValue so later calls can skip
            // the request.
            if (splits == null || !splits.isLightningValid()) {
                storeValue(feedUrl, emptyValue);
                return null;
            }

            storeValue(feedUrl, splits);
        }

        // Replaces the podcast's PODCAST_INDEX entry with the chosen value and saves the list
        // under the podcast's key.
        List<PodcastValue> newSplits = mergeValue(originalPodcastValues, splits);

        PodcastDbUtil.updatePodcastValues(context, newSplits, original.getKey());
        return splits;
    }

    /**
     * Runs performSearch in the background and turns a DbResult error into an ApiError thrown
     * inside the task, so it reaches the error callback instead of success.
     */
    public void searchPodcasts(String searchTerm, boolean newCall, Callbacks.SuccessCallback success, Callbacks.ErrorCallback error) {
        String cacheKey = "the_podcast_index_search:" + searchTerm;
        AsyncLoader.execute(cacheKey, context, AsyncLoader.backgroundExecutor, () -> {
            DbResult result = performSearch(searchTerm, newCall);
            if (result.getError() != null) {
                throw new ApiError(result.getError());
            } else {
                return result.getData();
            }
        }).execute(success, error);
    }

    /**
     * Never throws; every failure is returned as DbResult.error.
     */
    public DbResult performSearch(String searchTerm, boolean newQuery) {
        String url;
        try {
            // The term is URL-encoded as UTF-8; the catch below only satisfies the checked
            // exception, since every Java platform must support UTF-8.
            url = "https://api.podcastindex.org/api/1.0/search/byterm?q=" +
                URLEncoder.encode(searchTerm, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            DebugLogger.error(TAG, "UTF-8 is not supported", e);
            return DbResult.failure(e);
        }
        OkHttpClient client = HttpUtils.getClient(context);

        // Same signing scheme as the fetches: one epoch-seconds value for X-Auth-Date and the
        // hash.
        long epochSeconds = System.currentTimeMillis() / 1000;
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.
            url(url).
            header("User-Agent", AndroidUtils.getUserAgent(context)).
            header("X-Auth-Date", Long.toString(epochSeconds)).
            header("X-Auth-Key", AppConfig.getTpiApiKey()).
            header("Authorization", createAuthHeader(epochSeconds)).
            get();

        DebugLogger.debug(TAG, "Searching The Podcast Index with: " + url);
        // try-with-resources closes the response on every path.
        try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(requestBuilder.build()))) {
            if (response.isSuccessful()) {
                // A body that is not a JSON object, or that lacks "feeds", throws and comes back
                // as a failure through the catch.
                JSONObject json = new JSONObject(response.body().string());

                // grab array of podcasts found
                JSONArray array = json.getJSONArray("feeds");
                // count is only used in the log line; the list itself comes from the feeds array.
                int count = json.optInt("count");

                List<Podcast> filteredPodcasts = new ArrayList<>();
                // Filtering applies only to repeat queries (newQuery false) with the config switch
                // on.
                boolean filterCovidPodcasts = !newQuery && AppConfig.isFilterCovid();
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    // optJSONObject yields null for a non-object entry, which makes parsePodcast
                    // throw and turns the whole search into a failure.
                    JSONObject jsonPodcast = array.optJSONObject(i);
                    Podcast podcast = parsePodcast(jsonPodcast);
                    // getOwner holds the JSON "title" (see parsePodcast), so the filter matches on
                    // feed titles.
                    String owner = podcast.getOwner();
                    // skip covid-related podcasts when filtering is on
                    if (filterCovidPodcasts && !TextUtils.isEmpty(owner)) {
                        String lowerOwner = owner.toLowerCase();
                        // Lowercasing makes the match case-insensitive, e.g. a title "COVID Daily"
                        // is skipped.
                        if (lowerOwner.contains("covid") || lowerOwner.contains("corona")) {
                            continue;
                        }
                    }
                    filteredPodcasts.add(podcast);
                }
                DebugLogger.debug(TAG, "Found " + count + " feeds from The Podcast Index");
                return DbResult.success(filteredPodcasts);
            } else {
                DebugLogger.error(TAG, "Error retrieving podcast feeds: " + response.code());
                return DbResult.failure(new Exception("Error retrieving podcast feeds: " + response.code()));
            }
        } catch (Exception e) {
            DebugLogger.error(TAG, "Network issue performing get request", e);
            return DbResult.failure(e);
        }
    }

    /**
     * Checked error of fetchPodcastValue, carrying either the server's response text as message or
     * the underlying cause.
     */
    public static class PodcastIndexException extends Exception {
        public PodcastIndexException(Throwable throwable) {
            super(throwable);
        }

        public PodcastIndexException(String message) {
            super(message);
        }
    }

}
