/*
 * Looks up and searches podcasts through the iTunes lookup and search HTTP endpoints and turns
 * each JSON result into a Podcast. fetchPodcastDetails and searchPodcasts run their blocking work,
 * fetchLookup and searchSync, on AsyncLoader's background executor and deliver the outcome to the
 * success or error callback. Both blocking methods catch their own exceptions. fetchLookup signals
 * failure with null and searchSync with a failed DbResult, and the async wrappers turn either into
 * an ApiError. One lazily created instance keeps the application context for building the HTTP
 * client.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dranerex.podcastguru.model.Podcast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ITunesClient {

    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    public static ITunesClient instance;
    public final Context context;

    public ITunesClient(Context context) {
        // Keeping the application context rather than the one passed in means the long-lived
        // singleton does not hold a shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ITunesClient getInstance(Context context) {
        if (instance == null) {
            instance = new ITunesClient(context);
        }
        return instance;
    }

    public void fetchPodcastDetails(String id, String feedUrl, Callbacks.SuccessCallback success, Callbacks.ErrorCallback error) {
        // A null or empty id is reported on the calling thread, and no loader is started.
        if (TextUtils.isEmpty(id)) {
            error.onError(new ApiError("Podcast Id cannot be empty"));
            return;
        }

        AsyncLoader.execute("itunes_fetch_podcast_details", context, AsyncLoader.backgroundExecutor, new Callable<Podcast>() {
            @Override
            public Podcast call() throws ApiError {
                JSONObject result = ITunesClient.this.fetchLookup(id);
                if (result != null) {
                    Podcast podcast = ITunesClient.toPodcast(result);
                    // The key is forced to the requested id, replacing whatever toPodcast read
                    // from collectionId.
                    podcast.setKey(id);

                    // fall back to the feed url passed in by the caller
                    if (TextUtils.isEmpty(podcast.getFeedUrl())) {
                        // If both the lookup and the caller supply no feed URL, the podcast keeps
                        // an empty or null one.
                        podcast.setFeedUrl(feedUrl);
                    }

                    return podcast;
                } else {
                    // A null lookup reaches this line: non-success status, null body, parse error
                    // or no results. The error goes to the error callback.
                    SoftAssertions.fail("Error fetching iTunes details");
                    throw new ApiError("Error fetching iTunes details");
                }
            }
        }).execute(success, error);
    }

    public void searchPodcasts(String term, boolean allowExplicitResults, Callbacks.SuccessCallback success, Callbacks.ErrorCallback error) {
        // The loader name includes the term. A failed DbResult is rethrown as ApiError from
        // the callable.
        AsyncLoader.execute("itunes_search:" + term, context, AsyncLoader.backgroundExecutor, () -> {
            DbResult result = searchSync(term, allowExplicitResults);
            // The error stored in the DbResult is wrapped in an ApiError so that the error
            // callback receives it.
            if (result.getError() != null) {
                throw new ApiError(result.getError());
            }
            return result.getData();
        }).execute(success, error);
    }

    /**
     * Blocking. Every exception, whether from encoding, the HTTP call or JSON parsing, comes back
     * as DbResult.failure instead of being thrown.
     */
    public DbResult searchSync(String term, boolean allowExplicitResults) {
        String urlString;
        try {
            // URLEncoder encodes form-style, so a term such as "true crime" becomes "true+crime".
            urlString ="https://itunes.apple.com/search?media=podcast&term=" + URLEncoder.encode(term, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            DebugLogger.error("PodcastGuru", "UTF-8 is not supported", e);
            return DbResult.failure(e);
        }
        DebugLogger.debug("PodcastGuru", "Searching iTunes for Podcast: " + urlString);

        OkHttpClient httpClient = HttpUtils.getClient(context);
        Request request = new Request.Builder().url(urlString).build();

        // try-with-resources closes the response on every path, including the early returns and
        // exceptions.
        try (Response response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request))) {
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                JSONObject jsonObject = new JSONObject(body.string());
                // A body with no "results" array throws a JSONException, which the catch below
                // turns into a failure.
                JSONArray array = jsonObject.getJSONArray("results");

                if (array.length() > 0) {
                    DebugLogger.debug("PodcastGuru", "Retrieved " + array.length() + " results for: " + term);
                }

                List<Podcast> podcasts = new ArrayList<>();
                // The filter applies only when explicit results are not allowed and AppConfig
                // reports restricted content.
                boolean removePandemicShows = !allowExplicitResults && AppConfig.isContentRestricted();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    Podcast podcast = ITunesClient.toPodcast(json);

                    if (removePandemicShows) {
                        String owner = podcast.getOwner();
                        if (!TextUtils.isEmpty(owner)) {
                            // Lower-casing makes the match case-insensitive, so "COVID Weekly" is
                            // dropped just as "covid weekly" is.
                            owner = owner.toLowerCase();
                            if (owner.contains("covid") || owner.contains("corona")) {
                                // Do not allow covid-related podcasts.
                                continue;
                            }
                        }
                    }

                    podcasts.add(podcast);
                }
                // Zero results still count as success, with an empty list.
                return DbResult.success(podcasts);
            } else {
                // For example, an HTTP 503 gives the failure message "Error retrieving podcast
                // feeds: 503".
                String message = "Error retrieving podcast feeds: " + response.code();
                DebugLogger.error("PodcastGuru", message);
                return DbResult.failure(new RuntimeException(message));
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "Error fetching response", e);
            return DbResult.failure(e);
        }
    }

    /**
     * Builds a fresh Podcast by reading each field from its own key through
     * JsonStringReader.getStringOrNull; the object is not validated.
     */
    public static Podcast toPodcast(JSONObject data) {
        Podcast podcast = new Podcast();

        podcast.setKey(JsonStringReader.getStringOrNull(data, "collectionId"));
        podcast.setTitle(JsonStringReader.getStringOrNull(data, "artistName"));
        podcast.setOwner(JsonStringReader.getStringOrNull(data, "collectionName"));
        podcast.setFeedUrl(JsonStringReader.getStringOrNull(data, "feedUrl"));
        podcast.setImageUrl(JsonStringReader.getStringOrNull(data, "artworkUrl30"));
        podcast.setWebsiteUrl(JsonStringReader.getStringOrNull(data, "artworkUrl60"));
        podcast.setArtworkUrl(JsonStringReader.getStringOrNull(data, "artworkUrl100"));
        podcast.setKeywords(JsonStringReader.getStringOrNull(data, "artworkUrl600"));
        podcast.setGenre(JsonStringReader.getStringOrNull(data, "releaseDate"));
        podcast.setLanguage(JsonStringReader.getStringOrNull(data, "country"));
        podcast.setCategory(JsonStringReader.getStringOrNull(data, "primaryGenreName"));
        podcast.setLicense(JsonStringReader.getStringOrNull(data, "contentAdvisoryRating"));

        return podcast;
    }

    /**
     * Returns the first element of "results", or null for a non-success status, a null body, an
     * empty array or any exception; it never throws, and the id is appended to the URL as given.
     */
    public final JSONObject fetchLookup(String id) {
        String urlString = "https://itunes.apple.com/lookup?id=" + id;

        OkHttpClient httpClient = HttpUtils.getClient(context);
        Request request = new Request.Builder().url(urlString).get().build();

        // Declared outside the try so that, when parsing fails, the catch can log the raw body; it
        // stays null if the failure happens before the body is read.
        String responseString = null;
        try (Response response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request))) {
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body == null) {
                    DebugLogger.error("PodcastGuru", "ResponseBody is null!");
                    return null;
                }
                responseString = body.string();
                JSONObject responseToJson = new JSONObject(responseString);
                JSONArray results = responseToJson.getJSONArray("results");
                // An empty results array gives null, which fetchPodcastDetails then reports as an
                // ApiError.
                JSONObject firstResult = results.length() > 0 ? results.getJSONObject(0) : null;
                return firstResult;
            } else {
                DebugLogger.error("PodcastGuru", "iTunes server responded with a " + response.code());
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "Error fetching iTunes details, serverResponse: " + responseString, e);
        }
        // Reached after a non-success status or a caught exception.
        return null;
    }
}
