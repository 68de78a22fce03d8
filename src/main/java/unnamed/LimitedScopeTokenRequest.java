/*
 * Builds a GraphQL requestAccessToken mutation from the configured client id and secret and turns
 * the response into an AccessToken. The query task is created with a null user token.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks Podchaser for an app-level (client credentials) token for read-only queries.
 */
public class LimitedScopeTokenRequest extends PodchaserQueryTask {

    public LimitedScopeTokenRequest(Context context) {
        super("podchaser_get_limited_scope_token", context, null);
    }

    @Override
    public String buildQuery() {
        // Both credentials pass through escapeJava, so quotes or backslashes in them can't break
        // the quoted string literals of the query.
        return String.format("mutation {\n" +
                "  requestAccessToken(\n" +
                "    input: {\n" +
                "      grant_type: CLIENT_CREDENTIALS\n" +
                "      client_id: \"%s\"\n" +
                "      client_secret: \"%s\"\n" +
                "    }\n" +
                "  ) {\n" +
                "    access_token\n" +
                "    expires_in\n" +
                "  }\n" +
                "}\n", TextFormats.escapeJava(AppConfig.getPodchaserClientId()), TextFormats.escapeJava(AppConfig.getPodchaserClientSecret()));
    }

    /** The expiry is kept as epoch seconds, as AccessToken.isExpired reads it. */
    @Override
    public PodchaserManager.AccessToken parseData(JSONObject data) throws JSONException {
        JSONObject token = data.getJSONObject("requestAccessToken");
        // For example, at 1,700,000,000,000 ms with expires_in of 3600, the stored expiry is
        // 1,700,003,600 seconds.
        return new PodchaserManager.AccessToken(token.getString("access_token"),
                System.currentTimeMillis() / 1000 + token.getLong("expires_in"));
    }
}
