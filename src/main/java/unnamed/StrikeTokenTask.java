/*
 * Exchanges an OAuth authorization code and its PKCE code verifier for user tokens. execute posts
 * a form to the configured token URL and turns the JSON reply into UserTokens with an absolute
 * expiry time. Every failure surfaces as ApiError.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dranerex.podcastguru.repository.v4v.alby.model.UserTokens;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class StrikeTokenTask extends ContextTask {
    public final String code;
    public final String codeVerifier;
    public final AlbyCredentials oauthConfig;

    public StrikeTokenTask(Context context, String code, String codeVerifier, AlbyCredentials oauthConfig) {
        super("get_strike_user_tokens", context);
        this.code = code;
        this.codeVerifier = codeVerifier;
        this.oauthConfig = oauthConfig;
    }

    @Override
    public UserTokens execute() throws ApiError {
        String stringBody = null;

        OkHttpClient client = HttpUtils.getClient(context);

        // The verifier must match the challenge sent with the authorization request that produced
        // this code.
        FormBody body = new FormBody.Builder()
                .add("code", code)
                .add("grant_type", "authorization_code")
                .add("redirect_uri", oauthConfig.getRedirectUri())
                .add("code_verifier", codeVerifier)
                .add("client_id", oauthConfig.getClientId())
                .build();

        Response response = null;
        try {
            Request request = new Request.Builder()
                    .url(oauthConfig.getTokenUrl())
                    .post(body)
                    .build();

            // Taken before the request, so expiry counts from when it was sent: expires_in 3600 at
            // time T gives T + 3,600,000.
            long time = System.currentTimeMillis();
            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            // Any status other than 200 fails; the body is only logged first.
            if (response.code() != 200) {
                DebugLogger.debug("PodcastGuru", "Get Strike tokens response code: " + response.code());
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    String responseBodyString = responseBody.string();
                    DebugLogger.debug("PodcastGuru", "Get Strike tokens responseBody: " + responseBodyString);
                }
                throw new ApiError("Strike oauth/token server responded with a " + response.code());
            }
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new ApiError("Strike oauth/token: ResponseBody is null!");
            }
            stringBody = responseBody.string();
            JSONObject jsonObject = new JSONObject(stringBody);

            String accessToken = jsonObject.getString("access_token");
            // Providers may omit a refresh token, so null is allowed here.
            String refreshToken = JsonStringReader.optStringWithDefault(jsonObject, "refresh_token", null);
            long expiresMs = jsonObject.getLong("expires_in");
            return new UserTokens(accessToken, refreshToken, time + (expiresMs * 1000));
        } catch (Exception e) {
            // ApiError passes through unchanged. A parse failure after the body was read reports
            // the raw body. Earlier failures, such as network errors, wrap the exception.
            if (e instanceof ApiError) {
                throw (ApiError) e;
            }
            if (!TextUtils.isEmpty(stringBody)) {
                throw new ApiError(stringBody);
            }
            throw new ApiError(e);
        } finally {
            // Closes the response on success and on every error path.
            if (response != null) {
                response.close();
            }
        }
    }
}
