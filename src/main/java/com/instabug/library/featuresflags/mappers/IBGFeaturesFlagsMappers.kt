package com.instabug.library.featuresflags.mappers

import com.instabug.library.featuresflags.model.IBGFeatureFlag
import com.instabug.library.internal.storage.cache.dbv2.IBGCursor
import com.instabug.library.util.extenstions.getLong
import com.instabug.library.util.extenstions.getString
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Converts the [IBGFeatureFlag] to [JSONObject] representation with key/value pairs
 *
 * @return JSON Object
 */
fun IBGFeatureFlag.asJsonObject(): JSONObject =
    JSONObject().apply {
        put("key", key)
        put("value", value)
    }


/**
 * Converts [JSONArray] to [List] of String to represent as experiments
 *
 * @param ffArray JSON Array of Features Flags
 * @return List of custom strings
 */
fun featuresFlagsAsExperiments(ffArray: JSONArray): List<String> {
    val ffList = ArrayList<String>()

    for (i in 0 until ffArray.length()) {
        val featureFlagObject = ffArray.optJSONObject(i)

        // A blank or missing value gives only the key, so {"key":"a","value":"b"} becomes "a -> b"
        // and {"key":"a"} becomes "a".
        ffList.add(
            "${featureFlagObject.optString("key")}${
                if (featureFlagObject.optString(
                        "value").isEmpty()
                ) "" else " -> ${featureFlagObject.optString("value")}"
            }"
        )
    }

    return ffList
}

/**
 * Converts [JSONArray] to [JSONObject] that contains all feature flags combined as key/value pairs
 *
 * @param ffArray JSON Array of Features Flags
 * @return JSON Object contains all Feature Flags combined as key/value pairs
 */
fun featuresFlagsAsJson(ffArray: JSONArray): JSONObject {
    val ffJsonObj = JSONObject()

    for (i in 0 until ffArray.length()) {
        val featureFlagObject = ffArray.optJSONObject(i)

        // If a key appears more than once, the later entry overwrites the earlier one. A missing
        // value is stored as an empty string.
        ffJsonObj.put(featureFlagObject.optString("key"), featureFlagObject.optString("value"))
    }

    return ffJsonObj
}

@Throws(JSONException::class)
fun IBGCursor.toSessionsFeaturesFlags(): MutableMap<Long, JSONArray?> {
    val ffMap = HashMap<Long, JSONArray?>()

    while (moveToNext()) {
        val serial = getLong("session_serial")
        val features: String = getString("features_flags_array")
        val featureFlagsJson = JSONArray(features)
        // If a session serial repeats across rows, the last row wins.
        ffMap[serial] = featureFlagsJson
    }
    // The cursor is closed here, once every row has been read.
    close()

    return ffMap
}
