/*
 * Hands the user profile to callbacks in two stages. Any profile PodchaserManager already holds is
 * passed to the success callback at once. If the cached profile is stale, a background thread
 * posts a GraphQL query with the bearer token, parses data.profile, stores and caches it, and
 * posts the result or error to the main thread. Once a profile has been sent, profileSent mutes
 * every later callback. finish is called either right away for a fresh cache or when the
 * background work ends.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dranerex.podcastguru.R;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class PodchaserProfileFetcher extends Callbacks {
    public final Context context;
    public final String authToken;
    public final PodchaserManager userRepository;
    /**
     * Set only when a held profile actually reached a success callback. The posted lambdas on the
     * main thread read it to drop both later success and error callbacks.
     */
    public boolean profileSent = false;
    /**
     * Bound to the main looper, so every posted callback runs on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PodchaserProfileFetcher(Context context, String authToken) {
        super("podchaser_fetch_profile");

        this.context = context;
        this.userRepository = PodchaserManager.getInstance(context);
        this.authToken = authToken;
    }

    @Override
    public void execute(Callbacks.SuccessCallback successCallback, Callbacks.ErrorCallback errorCallback) {
        if (userRepository.getUserProfile() != null) {
            if (successCallback != null) {
                successCallback.onSuccess(userRepository.getUserProfile());
                // With a null success callback this stays false, so later errors are still
                // reported.
                profileSent = true;
            }
        }

        // With a fresh cache there is no network call. If no profile is held either, neither
        // callback runs.
        if (!userRepository.isUserProfileCacheStale()) {
            // caching still fresh
            finish();
            return;
        }

        // Cache is stale: fetch the profile again
        final PodchaserProfileFetcher _this = this;
        // The request runs on its own new thread, not through a shared executor.
        Thread t = new Thread(() -> {
            final OkHttpClient client = HttpUtils.getClient(context);

            JSONObject json = new JSONObject();
            Response response = null;
            try {
                // The query text comes from a string resource and is sent as a JSON object with
                // one query field.
                json.put("query", context.getString(R.string.gql_podchaser_query_user_profile));
                RequestBody body = RequestBody.create(json.toString(), MediaType.get("application/json"));
                Request request = new Request.Builder()
                        .url(AppConfig.getPodchaserEndpoint())
                        .post(body)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization", "Bearer " + authToken)
                        .build();

                response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                // Any status other than 200 counts as an error. The early return still goes
                // through finally, so finish and close still run.
                if (response.code() != 200) {
                    final int code = response.code();
                    mainHandler.post(() -> {
                        if (errorCallback != null) {
                            if (!profileSent) {
                                DebugLogger.error("PodcastGuru", "Error retrieving user profile, Podchaser server responded with a " + code);
                                errorCallback.onError(new RuntimeException("Podchaser server responded with a " + code));
                            }
                        }
                    });
                    return;
                }

                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    // This exception is caught below and reaches the error callback.
                    throw new RuntimeException("ResponseBody is null!");
                }

                String respString = responseBody.string();
                JSONObject respJson = new JSONObject(respString);
                // A missing data or profile key throws JSONException, which also ends in the error
                // callback.
                JSONObject profileJson = respJson.getJSONObject("data").getJSONObject("profile");
                final ParamsBuilder userProfile = PodchaserManager.userProfileFromJson(profileJson);
                // The profile is kept in memory and cached as JSON text before the success
                // callback is posted.
                userRepository.setUserProfile(userProfile);
                userRepository.cacheUserProfile(profileJson.toString());

                mainHandler.post(() -> {
                    if (successCallback != null) {
                        if (!profileSent) {
                            successCallback.onSuccess(userProfile);
                        }
                    }
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (errorCallback != null) {
                        if (!profileSent) {
                            DebugLogger.error("PodcastGuru", "Error retrieving user profile", e);
                            errorCallback.onError(e);
                        }
                    }
                });
            } finally {
                // finish is called on the worker thread, so it can run before the posted callbacks
                // reach the main thread.
                _this.finish();
                // response stays null when an exception is thrown before execute returns.
                if (response != null) {
                    response.close();
                }
            }
        });
        t.start();
    }
}
