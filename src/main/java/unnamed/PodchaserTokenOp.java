/*
 * Exchanges either an authorization code or a refresh token for a Podchaser access and refresh
 * token pair by posting a GraphQL requestAccessToken mutation. execute starts a background thread
 * that builds the query and sends it with OkHttp through FirebasePerfOkHttpClient. It then parses
 * data.requestAccessToken from the JSON reply and posts the success or error callback to the main
 * looper through mainHandler. Thrown exceptions go through AuthCallbackRunnable, which looks at
 * any response text. Closing the response and calling finish() happen in the finally block on
 * every path.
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
 * Fetches Podchaser API tokens with an auth code or a refresh token.
 */
public class PodchaserTokenOp extends Callbacks<TokenResponse> {

    public final Context context;

    public final String authCode;

    public final String refreshToken;

    /**
     * Bound to the main looper, so every callback runs on the main thread and not on the worker
     * thread.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PodchaserTokenOp(Context context, String authCode, String refreshToken) {
        super("podchaser_auth_token");

        // The case where both are null is reported through FailureUtilsKt.fail; when both are set,
        // execute uses authCode.
        if (authCode == null && refreshToken == null) {
            FailureUtilsKt.fail("GetPodchaserTokensAsyncOp requires authCode or refreshToken " +
                    "to be non-null");
        }

        // Only the application context is kept, so the op holds no Activity reference while its
        // thread runs.
        this.context = context.getApplicationContext();
        this.authCode = authCode;
        this.refreshToken = refreshToken;
    }

    @Override
    public void execute(SuccessCallback<TokenResponse> onSuccess, ErrorCallback onError) {
        new Thread(() -> {
            // This stays null until the body is read, which decides whether AuthCallbackRunnable
            // reports the body text or the exception.
            String responseString = null;
            OkHttpClient client = HttpUtils.getClient(context);

            JSONObject obj = new JSONObject();

            Response response = null;

            try {
                String query = authCode == null ?
                        buildRefreshQuery(refreshToken) :
                        buildAuthCodeQuery(authCode);

                // The mutation travels as the "query" field of a JSON body, the usual
                // GraphQL-over-HTTP shape.
                obj.put("query", query);

                RequestBody body = RequestBody.create(obj.toString(),
                        MediaType.get("application/json"));

                Request request = new Request.Builder()
                        .url(AppConfig.getPodchaserGraphqlEndpoint())
                        .post(body)
                        .addHeader("Content-Type", "application/json").build();


                response = FirebasePerfOkHttpClient.execute(client.newCall(request));

                // Any status other than 200 reports only the code without reading the body, and
                // the return still passes through finally.
                if (response.code() != 200) {
                    // Copied to a local because response is reassigned, so the posted lambda can
                    // capture only an effectively final value.
                    int statusCode = response.code();

                    mainHandler.post(() -> {
                        if (onError != null) {
                            onError.onError(new RuntimeException(
                                    "Podchaser auth server responded with a " + statusCode));
                        }
                    });
                    return;
                }

                ResponseBody responseBody = response.body();

                if (responseBody == null) {
                    throw new RuntimeException("ResponseBody is null!");
                }

                responseString = responseBody.string();

                // Missing "data" or "requestAccessToken" keys throw JSONException, caught below
                // with responseString already set, so the body text becomes the error message.
                JSONObject dataObj = new JSONObject(responseString).getJSONObject("data");
                JSONObject tokensObj = dataObj.getJSONObject("requestAccessToken");

                final String accessToken = tokensObj.getString("access_token");
                // This local shadows the field and holds the newly issued refresh token.
                final String refreshToken = tokensObj.getString("refresh_token");

                mainHandler.post(() -> {
                    if (onSuccess != null) {
                        onSuccess.onSuccess(new TokenResponse(accessToken, refreshToken));
                    }
                });

            } catch (Exception e) {
                // Inside the lambda, this still refers to the op.
                mainHandler.post(new AuthCallbackRunnable(this, onError, responseString, e));
            } finally {
                if (response != null) {
                    response.close();
                }

                // finish() runs once the callback is posted, possibly before the main thread has
                // run it.
                finish();
            }
        }).start();
    }

    /**
     * Fills in the client id and client secret from AppConfig, the fixed redirect URI and the
     * escaped code.
     */
    public final String buildAuthCodeQuery(String authCode) {
        return String.format("mutation {\n" +
                "  requestAccessToken(\n" +
                "    input: {\n" +
                "      grant_type: AUTHORIZATION_CODE\n" +
                "      client_id: \"%s\"\n" +
                "      client_secret: \"%s\", \n" +
                "      redirect_uri: \"%s\"\n" +
                "      code: \"%s\"\n" +
                "    }\n" +
                "  ) {\n" +
                "    access_token\n" +
                "    refresh_token\n" +
                "  }\n" +
                "}\n",
                AppConfig.getPodchaserClientId(),
                AppConfig.getPodchaserClientSecret(),
                "exampleapp://app.example/auth",
                escapeGraphQlString(authCode)
        );
    }

    public final String buildRefreshQuery(String token) {
        return String.format("mutation {\n" +
                "  requestAccessToken(\n" +
                "    input: {\n" +
                "      grant_type: REFRESH_TOKEN\n" +
                "      client_id: \"%s\"\n" +
                "      client_secret: \"%s\", \n" +
                "      refresh_token: \"%s\"\n" +
                "    }\n" +
                "  ) {\n" +
                "    access_token\n" +
                "    refresh_token\n" +
                "  }\n" +
                "}\n",
                AppConfig.getPodchaserClientId(),
                AppConfig.getPodchaserClientSecret(),
                escapeGraphQlString(token)
        );
    }

    // Escapes a value placed inside a quoted GraphQL string literal.
    private static String escapeGraphQlString(String value) {
        // Null passes through, and String.format then writes the text null between the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the ones added before quotes are not doubled again:
        // a"b\ becomes a\"b\\.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Delivered to the error callback by AuthCallbackRunnable rather than thrown here.
     */
    public static class InvalidRefreshTokenException extends RuntimeException {

        public InvalidRefreshTokenException(String message) {
            super(message);
        }
    }
}
