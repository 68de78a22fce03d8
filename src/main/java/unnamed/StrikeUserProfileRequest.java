/*
 * Fetches the user's Strike profile by POSTing an empty JSON body with a bearer token to the
 * user-info URL from the credentials. It then reads username, email and picture from the JSON
 * reply into a UserProfile. Failures inside the request block surface as ApiError, and a response
 * that was obtained is closed on every path.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dranerex.podcastguru.repository.v4v.alby.model.UserProfile;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class StrikeUserProfileRequest extends ContextTask {

    public final String token;
    public final AlbyCredentials endpoint;

    public StrikeUserProfileRequest(Context context, String token, AlbyCredentials creds) {
        super("get_strike_user_profile", context);
        this.token = token;
        this.endpoint = creds;
    }

    @Override
    public UserProfile execute() throws ApiError {
        Response response = null;
        String respBodyString = null;

        OkHttpClient client = HttpUtils.getClient(context);
        try {
            try {
                // The endpoint is called with POST, so an empty body is still needed, and its type
                // is declared as JSON.
                RequestBody rBody = RequestBody.create("", MediaType.get("application/json"));
                Request request = new Request.Builder().
                        url(endpoint.getUserInfoUrl()).
                        header("Authorization", "Bearer " + token).
                        post(rBody)
                        .build();
                response = FirebasePerfOkHttpClient.execute(client.newCall(request));

                // Only 200 counts as success. Any other code, including other 2xx codes, logs the
                // status and body and then fails.
                if (response.code() != 200) {
                    DebugLogger.debug("PodcastGuru", "Get Strike userinfo (profile) response code: " + response.code());
                    ResponseBody body = response.body();
                    if (body != null) {
                        DebugLogger.debug("PodcastGuru", "Get Strike userinfo (profile) responseBody: " + body.string());
                    }
                    throw new ApiError("Fetching Strike user userinfo (profile), server responded with a " + response.code());
                }

                ResponseBody respBody = response.body();
                if (respBody != null) {
                    // The body text is kept so the catch block can report the server's text if
                    // JSON parsing fails afterwards.
                    respBodyString = respBody.string();
                } else {
                    throw new ApiError("Strike userinfo (profile): ResponseBody is null!");
                }

                JSONObject json = new JSONObject(respBodyString);
                DebugLogger.debug("PodcastGuru", "userinfo (profile) json: " + json);

                return new UserProfile(
                        JsonStringReader.getStringOrNull(json, "username"),
                        JsonStringReader.getStringOrNull(json, "email"),
                        JsonStringReader.getStringOrNull(json, "picture")
                );

            } catch (Exception e) {
                // An ApiError raised above passes through unchanged. Other exceptions become an
                // ApiError carrying the raw body when one was read, such as a non-JSON reply, or
                // else wrapping the exception.
                if (e instanceof ApiError) {
                    throw (ApiError) e;
                } else if (!TextUtils.isEmpty(respBodyString)) {
                    throw new ApiError(respBodyString);
                } else {
                    throw new ApiError(e);
                }
            }
        } finally {
            // Runs after the catch, so the response is released even while an ApiError propagates;
            // it is still null if execute itself threw.
            if (response != null) {
                response.close();
            }
        }
    }
}
