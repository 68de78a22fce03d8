/*
 * Trades an OAuth authorization code and its PKCE verifier for user tokens by posting a multipart
 * form to the credentials' token URL. execute runs the request on the shared HTTP client and
 * parses the JSON reply into an access token, a refresh token and an absolute expiry time. Every
 * failure it catches leaves it as an ApiError.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dranerex.podcastguru.repository.v4v.alby.model.UserTokens;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Exchanges the OAuth authorization code (with its PKCE verifier) for user tokens, sent as a
 * multipart form to the token URL like AlbyTokenRefresher.
 */
public class AlbyAuthCodeExchanger extends ContextTask<UserTokens> {
    public final String code;
    public final String verifier;
    public final AlbyCredentials credentials;

    public AlbyAuthCodeExchanger(Context context, String code, String verifier, AlbyCredentials credentials) {
        super("get_alby_user_tokens", context);
        this.code = code;
        this.verifier = verifier;
        this.credentials = credentials;
    }

    @Override
    public UserTokens execute() throws ApiError {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("grant_type", "authorization_code")
                .addFormDataPart("code", code)
                .addFormDataPart("code_verifier", verifier)
                .addFormDataPart("redirect_uri", credentials.getRedirectUri())
                .addFormDataPart("client_id", credentials.getClientId())
                .addFormDataPart("client_secret", credentials.getClientSecret())
                .build();
        Request request = new Request.Builder().url(credentials.getTokenUrl()).post(body).build();
        // The clock is read before the request is sent, so the computed expiry falls slightly
        // early rather than late.
        long tokenTime = System.currentTimeMillis();
        try (Response response = FirebasePerfOkHttpClient.execute(HttpUtils.getClient(context).newCall(request))) {
            ResponseBody responseBody = response.body();
            String text = responseBody != null ? responseBody.string() : null;
            // A non-200 status or a missing body fails the exchange. The status and body are
            // logged before the error is thrown.
            if (response.code() != 200 || text == null) {
                DebugLogger.debug("PodcastGuru", "Alby token response code: " + response.code() + " body: " + text);
                throw new ApiError("Alby oauth/token server responded with a " + response.code());
            }
            JSONObject json = new JSONObject(text);
            // expires_in is in seconds and becomes milliseconds: a clock reading of 1,000,000 ms
            // with expires_in 3600 gives an expiry of 4,600,000.
            return new UserTokens(json.getString("access_token"), json.getString("refresh_token"),
                    tokenTime + 1000L * json.getLong("expires_in"));
        } catch (ApiError e) {
            // This is already the ApiError from the status check, so it is passed on without being
            // wrapped a second time.
            throw e;
        } catch (Exception e) {
            // Network failures and JSON errors, such as a missing token key, become an ApiError
            // here.
            throw new ApiError(e);
        }
    }
}
