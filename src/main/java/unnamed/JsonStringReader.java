package unnamed;

import org.json.JSONObject;

/**
 * String reads from JSON that answer null (or the given default) for a missing key or a JSON null.
 */
public final class JsonStringReader {

    public static String getStringOrNull(JSONObject json, String key) {
        return optStringWithDefault(json, key, null);
    }

    public static String optStringWithDefault(JSONObject json, String key, String defaultValue) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return defaultValue;
        }
        return json.optString(key, defaultValue);
    }
}
