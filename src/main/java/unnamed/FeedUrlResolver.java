/*
 * Looks up a feed URL for an audiobook id at a configured HTTP lookup endpoint, keeping results in
 * an in-memory cache and recording in shared preferences when each id was last checked.
 * lookupFeedUrl runs resolveFeedUrl through AsyncLoader and turns an empty result into an
 * ApiError. resolveFeedUrl makes blocking requests, with up to three attempts that sleep between
 * tries while the server answers 202. requestCatalogIngest sends the same query asynchronously and
 * only logs the outcome, and isRecentlyChecked reads back the timestamps that markChecked writes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class FeedUrlResolver {
    /**
     * Process-wide instance, created lazily by getInstance.
     */
    public static FeedUrlResolver instance;
    /**
     * Stored as the application context rather than the context the caller passed.
     */
    public final Context appContext;
    /**
     * Maps an audiobook id to its feed URL, or to the marker URL_NOT_FOUND for ids known to have
     * none. Nothing in this class removes entries.
     */
    public final ConcurrentHashMap<String, String> feedUrlCache = new ConcurrentHashMap<String, String>();

    public FeedUrlResolver(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. Later calls ignore
     * their context argument.
     */
    public static synchronized FeedUrlResolver getInstance(Context context) {
        if (instance == null) {
            instance = new FeedUrlResolver(context);
        }
        return instance;
    }

    public static boolean isRecentlyChecked(Context context, String feedUrl) {
        SharedPreferences prefs = getPrefs(context);
        // A key never written reads as 0, so now minus 0 is far above 30 days and the id counts as
        // not recent. The keys are the audiobook ids that resolveFeedUrl passes to markChecked.
        long lastChecked = prefs.getLong(feedUrl, 0);
        long now = System.currentTimeMillis();
        long thirtyDaysMillis = TimeUnit.DAYS.toMillis(30);
        return now - lastChecked < thirtyDaysMillis;
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("FeedReCheckPrefs", Context.MODE_PRIVATE);
    }

    public void lookupFeedUrl(String audiobookId, Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        AsyncLoader.execute("lookup_feed_url:" + audiobookId, appContext, () -> {
            String result = resolveFeedUrl(audiobookId);
            // A null or empty result is thrown as ApiError instead of being returned.
            if (TextUtils.isEmpty(result)) {
                throw new ApiError("feedUrl was not found!");
            }
            return result;
        }).execute(successCallback, errorCallback);
    }

    /**
     * Returns null, rather than throwing, for request, HTTP-status, I/O and JSON failures inside
     * the request loop.
     */
    public String resolveFeedUrl(String audiobookId) {
        if (TextUtils.isEmpty(audiobookId)) {
            return null;
        }

        String cached = feedUrlCache.get(audiobookId);
        if (cached != null) {
            // The marker is a cached negative answer, so a known-missing id returns null without
            // making a request.
            return "URL_NOT_FOUND".equals(cached) ? null : cached;
        }

        String baseEndpoint = AppConfig.getPgPodcastLookupEndpoint();
        HttpUrl baseUrl = HttpUrl.parse(baseEndpoint);
        if (baseUrl == null) {
            return null;
        }

        OkHttpClient client = HttpUtils.getClient(appContext);
        // Only 202 responses use up further attempts. Every other outcome returns during the loop
        // pass in which it occurs.
        int maxAttempts = 3;

        for (int attempt = 0; attempt < maxAttempts; attempt++) {
            // The URL is rebuilt on each attempt, so the API key is read from AppConfig again
            // every time.
            HttpUrl url = baseUrl.newBuilder()
                    .addQueryParameter("id", audiobookId)
                    .addQueryParameter("api_key", AppConfig.getPguruApiKey())
                    .build();

            Request request = new Request.Builder().url(url).build();

            // try-with-resources closes the response on every return and continue path.
            try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
                int code = response.code();

                // Attempts 0 and 1 wait and retry. A third 202 returns null without caching or
                // marking, so a later call asks again.
                if (code == 202) {
                    if (attempt < maxAttempts - 1) {
                        waitForRetry(response);
                        continue;
                    } else {
                        return null;
                    }
                }

                if (!response.isSuccessful()) {
                    // Only a 404 is cached as a negative answer and marked as checked. Other error
                    // codes leave no trace.
                    if (code == 404) {
                        feedUrlCache.put(audiobookId, "URL_NOT_FOUND");
                        markChecked(audiobookId);
                        return null;
                    } else {
                        DebugLogger.error("PodcastGuru", "Failure retrieving feedUrl, server response: " + code);
                        return null;
                    }
                }

                ResponseBody body = response.body();
                if (body == null) {
                    return null;
                }

                // body.string() reads the whole body. Malformed JSON throws, and the catch below
                // turns that into a logged null.
                String json = body.string();
                JSONObject object = new JSONObject(json);
                // The id is marked as checked once the JSON parses, whether or not it contains
                // feed_url.
                markChecked(audiobookId);

                if (!object.has("feed_url")) {
                    feedUrlCache.put(audiobookId, "URL_NOT_FOUND");
                    return null;
                }

                String feedUrl = object.getString("feed_url");
                feedUrlCache.put(audiobookId, feedUrl);
                return feedUrl;
            } catch (Exception e) {
                DebugLogger.error("PodcastGuru", "Failure retrieving feedUrl", e);
                return null;
            }
        }

        return null;
    }


    /**
     * Sends a fire-and-forget request to the same endpoint with the same query. The body is
     * ignored, and only failures or unexpected status codes are logged.
     */
    public void requestCatalogIngest(String audiobookId) {
        if (audiobookId == null || audiobookId.isEmpty()) {
            return;
        }

        try {
            HttpUrl baseUrl = HttpUrl.parse(AppConfig.getPgPodcastLookupEndpoint());
            if (baseUrl == null) {
                DebugLogger.warn("PodcastGuru", "Cannot request catalog ingest: invalid lookup endpoint");
                return;
            }

            HttpUrl url = baseUrl.newBuilder()
                    .addQueryParameter("id", audiobookId)
                    .addQueryParameter("api_key", AppConfig.getPguruApiKey())
                    .build();

            Request request = new Request.Builder().url(url).build();
            OkHttpClient client = HttpUtils.getClient(appContext);

            Call call = client.newCall(request);
            FirebasePerfOkHttpClient.enqueue(call, new Callback() {
                @Override
                public void onFailure(Call call, IOException exception) {
                    DebugLogger.warn("PodcastGuru", "Catalog ingest request failed: " + exception.getClass().getSimpleName());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Wrapping the response in try-with-resources closes it, as OkHttp requires
                    // for every response handed to a callback.
                    try (Response closeable = response) {
                        // 200 and 202 count as accepted; any other code is logged as a warning.
                        if (closeable.code() != 200 && closeable.code() != 202) {
                            DebugLogger.warn("PodcastGuru", "Catalog ingest response: " + closeable.code());
                        }
                    }
                }
            });
        } catch (RuntimeException exception) {
            // Runtime exceptions while building or enqueuing the call are logged instead of
            // propagated.
            DebugLogger.warn("PodcastGuru", "Cannot start catalog ingest: " + exception.getClass().getSimpleName());
        }
    }

    /**
     * Stores the current time under the given key. apply() persists it asynchronously.
     */
    public final void markChecked(String feedUrl) {
        getPrefs(appContext)
                .edit()
                .putLong(feedUrl, System.currentTimeMillis())
                .apply();
    }

    /**
     * Sleeps on the calling thread.
     */
    public final void waitForRetry(Response response) {
        String retry = response.header("Retry-After");
        // Retry-After is read as whole seconds. A missing or non-numeric value falls back to 2000
        // ms.
        long delayMillis = 2000;

        if (!TextUtils.isEmpty(retry)) {
            try {
                delayMillis = Long.parseLong(retry.trim()) * 1000;
            } catch (NumberFormatException e) {
                // Default
            }
        }

        // The wait is capped at 5000 ms; for example Retry-After: 30 gives 30000 ms, which is cut
        // to 5000.
        delayMillis = Math.min(delayMillis, 5000);

        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption; the retry
            // then goes ahead without waiting.
            Thread.currentThread().interrupt();
        }
    }
}
