/*
 * Converts feature flags between objects, JSON and stored rows. Single flags become
 * {"key","value"} objects, cursor rows become per-session arrays, and arrays are rendered as
 * readable lines, a flat key-to-value object or a JSON string nested under "expl". JSON errors
 * come back out unchanged through sneakyThrow instead of being wrapped.
 */
package ai.belmetor.library.featuresflags.mappers;

import ai.belmetor.library.featuresflags.model.BelmetorFeatureFlag;
import ai.belmetor.library.internal.storage.cache.dbv2.IBGCursor;
import ai.belmetor.library.util.extenstions.CursorKtxKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BelmetorFeaturesFlagsMappersKt {
  public static final JSONObject asJsonObject(BelmetorFeatureFlag flag) {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("key", flag.getKey());
      jsonObject.put("value", flag.getValue());
      return jsonObject;
    } catch (JSONException e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Maps each row's session serial to its parsed flags array; if two rows share a serial, the
   * later row replaces the earlier one.
   */
  public static final Map<Long, JSONArray> toSessionsFeaturesFlags(IBGCursor cursor)
      throws JSONException {
    Map<Long, JSONArray> sessionsFeaturesFlags = new HashMap<>();

    try {
    while (cursor.moveToNext()) {
      long sessionId = CursorKtxKt.getLong(cursor, "session_serial");

      String featuresFlags = CursorKtxKt.getString(cursor, "features_flags_array");

      // A malformed stored string throws JSONException, which leaves the loop, but the finally
      // block still closes the cursor.
      JSONArray jsonArray = new JSONArray(featuresFlags);
      sessionsFeaturesFlags.put(sessionId, jsonArray);
    }
    } finally {
      cursor.close();
    }

    return sessionsFeaturesFlags;
  }

  public static final List<String> featuresFlagsAsExperiments(JSONArray flags) {
    List experiments =
        (List)
            new ArrayList();
    int length = flags.length();
    for (int index = 0; index < length; index++) {
      JSONObject flag = flags.optJSONObject(index);
      String key = flag.optString("key");
      CharSequence val = flag.optString("value");
      // An empty value drops the arrow, so {"key":"a","value":""} gives "a" and
      // {"key":"b","value":"x"} gives "b -> x".
      experiments.add(key + ((val.length() == 0) ? "" : (" -> " + flag.optString("value"))));
    }

    return experiments;
  }

  public static final JSONObject featuresFlagsAsJson(JSONArray flags) {
    try {
      JSONObject jsonObject = new JSONObject();
      int i = flags.length();
      for (int j = 0; j < i; j++) {
        JSONObject it = flags.optJSONObject(j);
        // Later entries with the same key overwrite earlier ones, so [{a:1},{a:2}] yields
        // {"a":"2"}; values are stored as strings.
        jsonObject.put(it.optString("key"), it.optString("value"));
      }
      return jsonObject;
    } catch (JSONException e) {
      throw sneakyThrow(e);
    }
  }

  public static final String toExperimentsJsonString(JSONArray flags) {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("expl", flags);
      return jsonObject.toString();
    } catch (JSONException e) {
      throw sneakyThrow(e);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original checked exception itself propagates;
    // the RuntimeException return type only lets callers write throw.
    throw (T) thrown;
  }
}
