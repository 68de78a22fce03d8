/*
 * Stateless static readers over org.json objects. They return null when a key is absent or holds
 * JSON null, rather than the library's fallback value.
 */
package ai.belmetor.library.webview.networking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** Stateless helpers for safely reading and converting {@link JSONObject} values. */
public abstract class JsonHelper {

    /**
     * When present, a non-string value is coerced to its string form, so a number 5 yields "5".
     */
    public static @Nullable String optString(JSONObject json, String key) {
        if (json.has(key) && !json.isNull(key)) return json.optString(key);
        return null;
    }

    /**
     * A present value that cannot be coerced to a number yields 0 from optInt, not null.
     */
    public static @Nullable Integer optInteger(JSONObject json, String key) {
        if (json.has(key) && !json.isNull(key)) return json.optInt(key);
        return null;
    }

    public static @Nullable Long optLong(JSONObject json, String key) {
        if (json.has(key) && !json.isNull(key)) return json.optLong(key);
        return null;
    }

    public static @Nullable Boolean optBoolean(JSONObject json, String key) {
        if (json.has(key) && !json.isNull(key)) return json.optBoolean(key);
        return null;
    }

    /**
     * Iteration order of json.keys() is kept by the LinkedHashMap. Every value is stringified,
     * with "" as the fallback.
     */
    public static @NonNull Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new LinkedHashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key, ""));
        }
        return map;
    }
}
