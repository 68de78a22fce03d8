/*
 * Exchanges a refresh token for a new access/refresh token pair by POSTing a multipart form to the
 * token URL in AlbyCredentials, inside a named ContextTask. execute() builds the form and sends it
 * through the Firebase-instrumented OkHttp call. It then turns the JSON reply into UserTokens with
 * an absolute expiry time. Every failure surfaces as ApiError. An "invalid_grant" error is wrapped
 * around InvalidGrantException so callers can tell a rejected refresh token from other failures.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dranerex.podcastguru.repository.v4v.alby.model.UserTokens;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbyTokenRefresher extends ContextTask<UserTokens> {
    public final String refreshToken;

    public final AlbyCredentials credentials;

    public AlbyTokenRefresher(Context context, String refreshToken, AlbyCredentials credentials) {
        super("refresh_alby_user_tokens", context);
        this.refreshToken = refreshToken;
        this.credentials = credentials;
    }

    @Override
    public UserTokens execute() throws ApiError {
        OkHttpClient client = HttpUtils.getClient(context);

        // The form carries the refresh grant type, the token held by this task, and the client id
        // and secret from the credentials.
        MultipartBody rb = new MultipartBody.Builder().addFormDataPart("grant_type", "refresh_token")
                .addFormDataPart("refresh_token", refreshToken)
                .addFormDataPart("client_id", credentials.getClientId())
                .addFormDataPart("client_secret", credentials.getClientSecret())
                .setType(MultipartBody.FORM)
                .build();

        Response response = null;
        String responseBody = null;
        try {
            Request request = new Request.Builder()
                    .url(credentials.getTokenUrl())
                    .post(rb).build();

            // Taken before the request is sent, so the computed expiry errs early by the
            // round-trip time rather than late.
            long tokenTime = System.currentTimeMillis();
            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            if (response.code() != 200) {
                DebugLogger.debug("PodcastGuru", "Alby token refresh response code: " + response.code());
                // The error body is read only to detect invalid_grant; unreadable or non-JSON
                // bodies are swallowed here and the generic status-code error below is thrown.
                try {
                    ResponseBody responseBodyObj = response.body();
                    if (responseBodyObj != null) {
                        String errorBody = responseBodyObj.string();
                        DebugLogger.debug("PodcastGuru", "Alby token refresh responseBody: " + errorBody);

                        JSONObject json = new JSONObject(errorBody);
                        if ("invalid_grant".equals(JsonStringReader.getStringOrNull(json, "error"))) {
                            throw new ApiError(new InvalidGrantException());
                        }
                    }
                } catch (JSONException | IOException e) {
                    // It's ok, we will return the following error.
                }
                throw new ApiError("Alby oauth/token server responded with a " + response.code());
            }

            ResponseBody responseBodyObj = response.body();
            if (responseBodyObj == null) {
                throw new ApiError("Alby oauth/token: ResponseBody is null!");
            }

            responseBody = responseBodyObj.string();
            JSONObject json = new JSONObject(responseBody);
            // A 200 reply that carries an invalid_grant error is treated like the non-200 case.
            if ("invalid_grant".equals(JsonStringReader.getStringOrNull(json, "error"))) {
                throw new ApiError(new InvalidGrantException());
            }

            String accessToken = json.getString("access_token");
            // This local shadows the field, so the returned UserTokens holds the new refresh token
            // from the server, not the one sent.
            String refreshToken = json.getString("refresh_token");
            long expiresIn = json.getLong("expires_in");
            // expires_in is in seconds: tokenTime 1,000,000 ms with expires_in 3600 gives
            // 1,000,000 + 3,600,000 = 4,600,000 ms.
            long expiresAt = tokenTime + 1000L * expiresIn;
            return new UserTokens(accessToken, refreshToken, expiresAt);
        } catch (Exception e) {
            // A missing field (getString/getLong throw JSONException) ends up here; if a body was
            // read, its text becomes the ApiError message, otherwise the original exception is
            // wrapped.
            if (e instanceof ApiError) {
                throw (ApiError) e;
            } else if (!TextUtils.isEmpty(responseBody)) {
                throw new ApiError(responseBody);
            } else {
                throw new ApiError(e);
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
