/*
 * Fetches the wallet balance over HTTP. execute picks the endpoint from AppConfig, falling back to
 * a built-in default, and hands it to getJson. getJson parses the reply body as JSON. get performs
 * the GET with OkHttp on the shared client, wrapped by the Firebase Performance helper. Every
 * failure along the way, whether network, HTTP status or JSON parsing, reaches the caller as
 * ApiError.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Reads the Alby wallet balance (GET /balance, in sats).
 */
public class BalanceFetcher extends ContextTask<SatsBalance> {
    public final String token;

    public BalanceFetcher(Context context, String token) {
        super("get_alby_balance", context);
        this.token = token;
    }

    @Override
    public SatsBalance execute() throws ApiError {
        JSONObject json = getJson(context, AppConfig.getEndpoint("alby_balance_url", "https://api.getalby.com/balance"), token);
        // optLong yields 0 when the reply has no "balance" field, so a missing value reads as a
        // zero balance rather than an error.
        return new SatsBalance(json.optLong("balance"), 0);
    }

    /**
     * GETs a body, with a bearer token when one is given. Non-2xx replies become ApiError.
     */
    public static JSONObject getJson(Context context, String url, String token) throws ApiError {
        try {
            return new JSONObject(get(context, url, token));
        } catch (org.json.JSONException e) {
            throw new ApiError(e);
        }
    }

    public static String get(Context context, String url, String token) throws ApiError {
        Request.Builder builder = new Request.Builder().url(url);
        // A null token sends the request with no Authorization header at all.
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        try (Response response = FirebasePerfOkHttpClient.execute(HttpUtils.getClient(context).newCall(builder.build()))) {
            ResponseBody body = response.body();
            String text = body != null ? body.string() : null;
            // A successful status with no body still fails, so callers never receive a null
            // string.
            if (!response.isSuccessful() || text == null) {
                DebugLogger.debug("PodcastGuru", "GET " + url + " response code: " + response.code() + " body: " + text);
                throw new ApiError(url + " responded with a " + response.code());
            }
            return text;
        } catch (ApiError e) {
            throw e;
        } catch (Exception e) {
            throw new ApiError(e);
        }
    }
}
