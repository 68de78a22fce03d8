/*
 * Sends a podcast rating as a GraphQL mutation, POSTed as JSON with a bearer token on a new worker
 * thread. Success and error callbacks are posted back to the main looper. finish runs on every
 * path.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class RatePodcastTask extends Callbacks {
    public final Context appContext;
    public final long podcastId;
    public final int rating;
    public final String token;
    /**
     * Bound to the main looper, so the callbacks run on the main thread whichever worker thread
     * posts them.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RatePodcastTask(Context context, String podchaserToken, long podcastId, int rating) {
        // The key passed to the superclass embeds the podcast id, e.g. id 42 gives
        // "podchaser_rate_podcast:42".
        super("podchaser_rate_podcast:" + podcastId);
        // The application context outlives the caller's context, and the worker thread uses it
        // after execute returns.
        this.appContext = context.getApplicationContext();
        this.podcastId = podcastId;
        this.rating = rating;
        this.token = podchaserToken;
    }

    @Override
    public void execute(final SuccessCallback successCallback, final ErrorCallback errorCallback) {
        final RatePodcastTask task = this;

        // Each call to execute starts its own thread, so network I/O never blocks the caller.
        new Thread(() -> {
            final OkHttpClient client = HttpUtils.getClient(task.appContext);
            JSONObject jsonBody = new JSONObject();
            Response response = null;
            try {
                // The mutation text goes in the "query" field of the JSON body.
                jsonBody.put("query", task.buildMutation(task.podcastId, task.rating));

                MediaType JSON = MediaType.get("application/json");
                RequestBody body = RequestBody.create(jsonBody.toString(), JSON);

                Request request = new Request.Builder()
                                          .url(AppConfig.getPodchaserGraphqlEndpoint())
                                          .post(body)
                                          .header("Content-Type", "application/json")
                                          .header("Authorization", "Bearer " + task.token)
                                          .build();

                response = FirebasePerfOkHttpClient.execute(client.newCall(request));

                // Only exactly 200 counts as success; any other code, including another 2xx, goes
                // to errorCallback with the code in the message.
                if (response.code() != 200) {
                    final int statusCode = response.code();
                    task.mainHandler.post(() -> {
                        if (errorCallback != null)
                            errorCallback.onError(new RuntimeException("Podchaser auth server responded with a " + statusCode));
                    });
                } else {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        // string() reads the whole body on the worker thread before posting, so
                        // the callback gets a plain String.
                        String responseString = responseBody.string();
                        DebugLogger.debug("PodcastGuru", "Rating saved: " + responseString);
                        task.mainHandler.post(() -> {
                            if (successCallback != null) successCallback.onSuccess(responseString);
                        });
                    } else {
                        // Thrown into the catch below, so a missing body reaches errorCallback
                        // like any other failure.
                        throw new RuntimeException("ResponseBody is null!");
                    }
                }
            } catch (Exception e) {
                task.mainHandler.post(() -> {
                    if (errorCallback != null) errorCallback.onError(e);
                });
            } finally {
                // finish runs on the worker thread, possibly before the posted callbacks run; the
                // response is closed after it.
                task.finish();
                if (response != null) response.close();
            }
        }).start();
    }

    /**
     * With %s, both numbers print as decimal text, e.g. id 42 and rating 5 give entityId: "42" and
     * rating: 5. The id is quoted and the rating is not.
     */
    public final String buildMutation(long podcastId, int rating) {
        return String.format("mutation {\n" +
                                     "  addRating(\n" +
                                     "    entity: {\n" +
                                     "      entityId: \"%s\"\n" +
                                     "      entityType: PODCAST\n" +
                                     "    }\n" +
                                     "   rating: %s\n" +
                                     "  )  {\n" +
                                     "    ... on Rating {\n" +
                                     "      id\n" +
                                     "      rating\n" +
                                     "      ratedAt\n" +
                                     "    }\n" +
                                     "  }\n" +
                                     "}\n", podcastId, rating);
    }
}
