/*
 * Models a feature flag as a required key with an optional string value, built from a JSON object;
 * fromJson is the static entry point for Java callers and forwards to parseJson.
 */
package ai.belmetor.library.featuresflags.model

import java.io.Serializable
import java.util.Objects

import org.json.JSONException
import org.json.JSONObject

data class BelmetorFeatureFlag(
    val key: String,
    val value: String? = null,
) : Serializable {
    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): BelmetorFeatureFlag {
            return parseJson(json)
        }

        @Throws(JSONException::class)
        fun parseJson(json: JSONObject): BelmetorFeatureFlag {
            // A missing "key" makes getString throw JSONException to the caller, while a missing
            // "value" falls back to null.
            return BelmetorFeatureFlag(Objects.requireNonNull(json.getString("key")), json.optString("value", null))
        }
    }
}
