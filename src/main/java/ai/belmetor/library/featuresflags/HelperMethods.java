/*
 * Formats one feature-flag JSON object as text for the experiments list: its key alone, or its key
 * and value joined by an arrow.
 */
package ai.belmetor.library.featuresflags;

import org.json.JSONException;
import org.json.JSONObject;

public final class HelperMethods {
    public static final HelperMethods INSTANCE = new HelperMethods();

    private HelperMethods() {}

    public static final String formatFeaturesFlagList(JSONObject featureFlag) throws JSONException {
        String value = featureFlag.optString("value", null);
        // Example: {"key":"beta","value":"on"} gives "beta -> on", an empty or missing value gives
        // "beta", and a missing key throws JSONException.
        return value == null || value.length() == 0 ? featureFlag.get("key").toString() : featureFlag.get("key").toString() + " -> " + featureFlag.get("value");
    }
}
