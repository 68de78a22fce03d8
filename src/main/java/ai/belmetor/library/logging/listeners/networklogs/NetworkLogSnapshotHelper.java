package ai.belmetor.library.logging.listeners.networklogs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for the JSON text that network log snapshots carry, such as their headers.
 */
public final class NetworkLogSnapshotHelper {

    public static final NetworkLogSnapshotHelper INSTANCE = new NetworkLogSnapshotHelper();

    private NetworkLogSnapshotHelper() {
    }

    /**
     * Parses the text as a JSON object, or returns null when it is not one.
     */
    public JSONObject toJsonObjectOrNull(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException exception) {
            return null;
        }
    }
}
