/*
 * Sends one rating as a GraphQL mutation over HTTP on a new background thread and reports the
 * outcome on the main thread. execute builds the JSON body from buildMutation, posts it with the
 * bearer token, and turns a 200 reply into onSuccess with the body text; any other status or any
 * thrown exception becomes onFailure. Either callback may be null and is then skipped.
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

/**
 * Background task that saves an episode rating to Podchaser.
 */
public class RateEpisodeTask extends Callbacks {

    public final Context appContext;
    public final long episodeId;
    public final int rating;
    public final String authToken;
    /**
     * Created on the main looper, so results posted from the worker thread run on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());


    public RateEpisodeTask(Context context, String authToken, long episodeId, int rating) {
        // The key handed to Callbacks ends with the episode id, for example
        // podchaser_rate_episode:42.
        super("podchaser_rate_episode:" + episodeId);
        // Keeps the application context rather than the given one, so the worker thread does not
        // hold the caller's context.
        this.appContext = context.getApplicationContext();
        this.episodeId = episodeId;
        this.rating = rating;
        this.authToken = authToken;
    }

    @Override
    public void execute(final Callbacks.SuccessCallback onSuccess, final Callbacks.ErrorCallback onFailure) {
        // The thread is started and execute returns at once; all work and cleanup happen on it.
        new Thread(() -> {
            OkHttpClient okHttpClient = HttpUtils.getClient(appContext);
            JSONObject body = new JSONObject();
            Response response = null;
            try {
                body.put("query", buildMutation(episodeId, rating));
                RequestBody requestBody = RequestBody.create(body.toString(), MediaType.get("application/json"));

                Request authRequest = new Request.Builder()
                    .url(AppConfig.getPodchaserGraphqlEndpoint())
                    .post(requestBody)
                    .header("Content-Type", "application/json")
                    .header("Authorization", "Bearer " + authToken)
                    .build();
                // Runs the call synchronously on this thread through the Firebase Performance
                // OkHttp wrapper.
                response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(authRequest));

                if (response.code() != 200) {
                    // Copied into a final local so the posted lambda can use it after finally has
                    // closed the response.
                    final int statusCode = response.code();
                    mainHandler.post(() -> {
                        if (onFailure != null) {
                            onFailure.onError(new RuntimeException("Podchaser auth server responded with a " + statusCode));
                        }
                    });
                } else {
                    ResponseBody responseBody = response.body();

                    if (responseBody == null) {
                        // Caught below and reported through onFailure like any other error.
                        throw new RuntimeException("ResponseBody is null!");
                    }

                    // The body is read fully here, before finally closes the response, so the
                    // posted callback only touches the String.
                    final String stringBody = responseBody.string();
                    DebugLogger.debug("ListenerApp", "Episode rating saved: " + stringBody);
                    mainHandler.post(() -> {
                        if (onSuccess != null) {
                            onSuccess.onSuccess(stringBody);
                        }
                    });
                }
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (onFailure != null) {
                        onFailure.onError(e);
                    }
                });
            } finally {
                // Runs after success, failure or exception alike; finish is called before the
                // response is closed.
                finish();
                if (response != null) {
                    response.close();
                }
            }
        }).start();


    }

    /**
     * %s turns both numbers into decimal text; the id is quoted while the rating stays a bare
     * number, so episodeId 42 and rating 5 give entityId: "42" and rating: 5.
     */
    public final String buildMutation(long episodeId, int rating) {
        return String.format(
            "mutation {\n" +
                "  addRating(\n" +
                "    entity: {\n" +
                "      entityId: \"%s\"\n" +
                "      entityType: EPISODE\n" +
                "    }\n" +
                "   rating: %s\n" +
                "  )  {\n" +
                "    ... on Rating {\n" +
                "      id\n" +
                "      rating\n" +
                "      ratedAt\n" +
                "    }\n" +
                "  }\n" +
                "}\n",
            episodeId,
            rating);

    }
}
