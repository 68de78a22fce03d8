/*
 * Builds a GraphQL mutation that marks one episode as listened or not listened, and reads back
 * whether the server reported success. The boolean given to the constructor picks the mutation
 * name, and that same name is the field parseData reads from the response data. A response without
 * the "successful" field becomes an ApiError rather than a false result.
 */
package unnamed;

import android.content.Context;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkEpisodeListenedRequest extends PodchaserQueryTask {

    public final String episodeId;
    public final String mutationName;

    public MarkEpisodeListenedRequest(Context context, String clientId, String episodeId, boolean status) {
        super("mark_episode_listened", context, clientId);
        this.episodeId = episodeId;
        // Saved once here so that buildQuery and parseData agree on the field name; true gives
        // markEpisodeListened, false gives markEpisodeNotListened.
        this.mutationName = status ? "markEpisodeListened" : "markEpisodeNotListened";
    }

    @Override
    public String buildQuery() {
        // Locale.US keeps the formatting independent of the device locale. The mutation name fills
        // the first %s and the episode id the second, inserted exactly as given with no quotes
        // added.
        return String.format(Locale.US, "mutation {\n"
                + "  %s(\n"
                + "    episodeId: %s\n"
                + "  )  {\n"
                + "    ... on ActionResult {\n"
                + "      successful\n"
                + "    }\n"
                + "    ... on NoAuthenticatedUserError {\n"
                + "      message\n"
                + "    }\n"
                + "    ... on EntityNotFoundError {\n"
                + "      message\n"
                + "    }\n"
                + "    ... on Error {\n"
                + "      message\n"
                + "    }\n"
                + "  }\n"
                + "}\n", mutationName, episodeId);
    }

    @Override
    public Boolean parseData(JSONObject data) throws JSONException, ApiError {
        // Extract the field.
        JSONObject buttonState = data.getJSONObject(mutationName);

        // Check (and get) "successful" field.
        if (!buttonState.has("successful")) {
            // Checked with has() first because optBoolean would silently return false for a
            // missing field, hiding a malformed response.
            throw new ApiError("Bad response: missing 'successful' field");
        }
        // optBoolean returns false when the value is not a boolean or the string "true".
        return buttonState.optBoolean("successful");
    }
}
