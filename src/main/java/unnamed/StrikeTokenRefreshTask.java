/*
 * Exchanges a refresh token for new user tokens with an OAuth refresh_token grant posted as a form
 * to the configured token URL. A 200 reply is parsed into access token, refresh token and an
 * absolute expiry in milliseconds. An invalid_grant error, in either a success or an error body,
 * becomes an ApiError wrapping InvalidGrantException. Every other failure is turned into an
 * ApiError, and the response is closed on every path.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dranerex.podcastguru.repository.v4v.alby.model.UserTokens;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class StrikeTokenRefreshTask extends ContextTask {
    public final AlbyCredentials oauthConfig;
    public final String refreshToken;

    public StrikeTokenRefreshTask(Context context, String refreshToken, AlbyCredentials oauthConfig) {
        super("refresh_strike_user_tokens", context);
        this.refreshToken = refreshToken;
        this.oauthConfig = oauthConfig;
    }

    @Override
    public UserTokens execute() throws ApiError {
        OkHttpClient client = HttpUtils.getClient(context);
        FormBody requestBody = new FormBody.Builder()
                .add("grant_type", "refresh_token")
                .add("refresh_token", refreshToken)
                .add("client_id", oauthConfig.getClientId())
                .build();

        String responseBodyText = null;
        Response response = null;

        try {
            Request request = new Request.Builder()
                    .url(oauthConfig.getTokenUrl())
                    .post(requestBody)
                    .build();

            // The clock is read before the call, so network delay makes the stored expiry early
            // rather than late.
            long requestDate = System.currentTimeMillis();
            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            // On a non-200 reply, the error body is logged and checked for invalid_grant. JSON or
            // IO failures while reading it are ignored, and the generic status error is thrown
            // instead.
            if (response.code() != 200) {
                DebugLogger.debug("PodcastGuru", "Strike token refresh response code: " + response.code());
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    try {
                        String errorBodyText = responseBody.string();
                        DebugLogger.debug("PodcastGuru", "Strike token refresh responseBody: " + errorBodyText);
                        JSONObject json = new JSONObject(errorBodyText);
                        if ("invalid_grant".equals(JsonStringReader.getStringOrNull(json, "error"))) {
                            throw new ApiError(new InvalidGrantException());
                        }
                    } catch (JSONException | IOException e) {
                    }
                }
                throw new ApiError("Strike oauth/token server responded with a " + response.code());
            }
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new ApiError("Strike oauth/token: ResponseBody is null!");
            }
            responseBodyText = responseBody.string();
            JSONObject json = new JSONObject(responseBodyText);
            // Some servers report invalid_grant with a 200 status, so the body is checked again
            // here.
            if ("invalid_grant".equals(JsonStringReader.getStringOrNull(json, "error"))) {
                throw new ApiError(new InvalidGrantException());
            }
            // A missing field throws JSONException. The catch below turns it into an ApiError
            // whose message is the body text.
            String accessToken = json.getString("access_token");
            String refreshToken = json.getString("refresh_token");
            long expiresInSeconds = json.getLong("expires_in");
            // Example: requestDate 1,000,000 and expires_in 3600 give 1,000,000 + 3,600,000 =
            // 4,600,000.
            long expirationTime = requestDate + expiresInSeconds * 1000;
            return new UserTokens(accessToken, refreshToken, expirationTime);

        } catch (Exception e) {
            // An ApiError is rethrown unchanged. Otherwise the body text is preferred as the
            // message once it has been read, and the raw exception is wrapped only if it has not.
            if (e instanceof ApiError) {
                throw (ApiError) e;
            }
            if (!TextUtils.isEmpty(responseBodyText)) {
                throw new ApiError(responseBodyText);
            }
            throw new ApiError(e);
        } finally {
            // Closing in finally releases the connection on both the success and the error paths.
            if (response != null) {
                response.close();
            }
        }
    }
}
