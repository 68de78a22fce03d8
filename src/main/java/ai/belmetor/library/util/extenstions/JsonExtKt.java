/*
 * Bridges org.json types and Java collections: it merges JSONArrays, converts between Map and
 * JSONObject, and parses strings into maps. Failure handling varies by function. toJsonString and
 * toMapOrNull log and return null, toMap rethrows any Throwable unchecked through sneakyThrow, and
 * the other throwing functions let JSONException propagate. toMapOrNull chains
 * StringExtKt.toJsonObject with toMap.
 */
package ai.belmetor.library.util.extenstions;

import ai.belmetor.library.util.BelmetorSDKLogger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class JsonExtKt {
    public static final JSONArray getToJsonArray(List<String> $this$toJsonArray) {
        return new JSONArray($this$toJsonArray);
    }

    /**
     * Returns the string for the key if it is non-empty, otherwise null.
     */
    public static final String optNullableString(JSONObject $this$optNullableString, String key) {
        // optString returns an empty string for a missing key, so both an absent key and an empty
        // value map to null.
        String string = $this$optNullableString.optString(key);
        if (string.length() > 0) {
            return string;
        }
        return null;
    }

    /**
     * Returns the merged [JSONArray], or null if both arrays are null
     */
    public static final JSONArray plus(JSONArray $this$plus, JSONArray toOther) throws JSONException {
        // Only two null inputs give null; otherwise a fresh array is built. For example, [1,2]
        // plus null gives a new [1,2], and neither input is modified.
        if (($this$plus == null && toOther == null)) {
            return null;
        }
        JSONArray merged = new JSONArray();
        // Order matters here: the receiver's elements come first, then the other array's, and
        // duplicates are kept.
        plusAssign(merged, $this$plus);
        plusAssign(merged, toOther);
        return merged;
    }

    public static final void plusAssign(JSONArray $this$plusAssign, JSONArray other) throws JSONException {
        if (other == null) {
            return;
        }
        int length = other.length();
        for (int i = 0; i < length; i++) {
            $this$plusAssign.put(other.get(i));
        }
    }

    public static final JSONObject toJsonObject(Map<String, ? extends Object> $this$toJsonObject)
            throws JSONException {
        JSONObject jsonObject = new JSONObject();
        Set<? extends Map.Entry<String, ? extends Object>> $this$forEach$iv = $this$toJsonObject.entrySet();

        for (Map.Entry<String, ? extends Object> element$iv : $this$forEach$iv) {
            // JSONObject.put throws JSONException for non-finite numbers and removes the key when
            // the value is null.
            jsonObject.put(element$iv.getKey(), element$iv.getValue());
        }
        return jsonObject;
    }

    public static final String toJsonString(Map<String, ? extends Object> $this$toJsonString, String logs) {
        if ($this$toJsonString != null) {
            try {
                JSONObject object = toJsonObject($this$toJsonString);
                return object != null ? object.toString() : null;
            } catch (Exception e) {
                BelmetorSDKLogger.w("BELMETOR-Core", logs + ": " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Converts JSONObject to Map
     */
    public static final Map<String, Object> toMap(JSONObject $this$toMap) {
        try {
            Map<String, Object> map = new LinkedHashMap<>();
            // The keys come from the object itself, so get never hits the missing-key case, and
            // the LinkedHashMap keeps the iteration order.
            Iterator keysItr = $this$toMap.keys();
            while (keysItr.hasNext()) {
                String key = (String) keysItr.next();
                map.put(key, $this$toMap.get(key));
            }
            return map;
        } catch (Throwable throwable) {
            // sneakyThrow always throws; the throw statement only satisfies Java's rule that the
            // method must return or throw.
            throw sneakyThrow(throwable);
        }
    }

    public static final Map<String, Object> toMapOrNull(String $this$toMapOrNull, String name) {
        if ($this$toMapOrNull != null) {
            JSONObject jsonObjectOrNull = StringExtKt.toJsonObject($this$toMapOrNull);
            if (jsonObjectOrNull != null) {
                Map<String, Object> map = toMap(jsonObjectOrNull);
                if (map != null) {
                    return map;
                }
            }
        }
        // The info log fires only when a non-null string could not be turned into a map; null
        // input returns null silently.
        if ($this$toMapOrNull != null) {
            BelmetorSDKLogger.i("BELMETOR-Core", "Failed to parse " + name);
        }

        return null;
    }

    /**
     * Returns a mutable set of the strings in the given [JSONArray]
     */
    public static final Set<String> toMutableStringSet(JSONArray $this$toMutableStringSet) throws JSONException {
        Set stringSet = SetsKt.createSetBuilder();
        int length = $this$toMutableStringSet.length();
        for (int i = 0; i < length; i++) {
            // Duplicate strings collapse into one set entry.
            stringSet.add($this$toMutableStringSet.getString(i));
        }
        return CollectionsKt.toMutableSet(SetsKt.build(stringSet));
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
