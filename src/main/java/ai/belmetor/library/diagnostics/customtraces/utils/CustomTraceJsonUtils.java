/*
 * Converts custom traces to and from org.json objects using short keys: "n" for name, "st" for
 * start time, "dmus" for duration, "bg" for the background flag and "att" for attributes. On the
 * way out, tracesToJsonArray sends each trace through toJson, which uses attributesToJson for the
 * attribute map. On the way in, tracesFromJson reads the "tl" array and sends each element through
 * fromJson. fromJson reads back only the name, start time and duration; "bg" and "att" are not
 * read.
 */
package ai.belmetor.library.diagnostics.customtraces.utils;

import ai.belmetor.library.diagnostics.customtraces.model.IBGCustomTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomTraceJsonUtils {
    public static final JSONArray tracesToJsonArray(List list) throws JSONException {
        JSONArray array = new JSONArray();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            // Every list element must be an IBGCustomTrace, or the cast throws ClassCastException.
            array.put(toJson((IBGCustomTrace) iterator.next()));
        }
        return array;
    }

    public static final JSONObject attributesToJson(HashMap attributes) throws JSONException {
        // An empty map is handled like a missing one and yields null, so toJson then writes no
        // "att" key at all.
        HashMap map = attributes.isEmpty() ? null : attributes;
        if (map != null) {
            JSONObject object = new JSONObject();
            for (String s : (Set<String>) map.keySet()) {
                object.put(s, map.get(s));
            }
            return object;
        }
        return null;
    }

    public static final IBGCustomTrace fromJson(JSONObject json) {
        // A missing name becomes "", a missing start time becomes 0 and a missing duration becomes
        // -1.
        String name = json.optString("n", "");
        long startTime = json.optLong("st", 0L);
        long duration = json.optLong("dmus", -1L);
        return new IBGCustomTrace(0L, Objects.requireNonNull(name), 0L, 0L, duration, false, false, startTime, 109, null);
    }

    public static final JSONObject toJson(IBGCustomTrace trace) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("n", trace.getName());
        object.put("st", trace.getStartTime());
        object.put("dmus", trace.getDuration());
        // This is true only when the trace both started and ended in the background; a trace that
        // started in the background but ended in the foreground writes false.
        object.put("bg", trace.getStartedInBG() && trace.getEndedInBG());
        JSONObject attributes = attributesToJson(trace.getAttributes());
        if (attributes != null) {
            object.put("att", attributes);
        }
        return object;
    }

    public static final List tracesFromJson(JSONObject json) {
        try {
            // A missing "tl" key, or one that is not an array, returns null rather than an empty
            // list.
            JSONArray array = json.optJSONArray("tl");
            if (array != null) {
                List list = new ArrayList();
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    // A non-object element throws JSONException, which is rethrown unchecked
                    // below.
                    JSONObject jsonObject = array.getJSONObject(i);
                    list.add(fromJson(jsonObject));
                }
                return list;
            }
            return null;
        } catch (JSONException e) {
            // sneakyThrow always throws, so this throw is never reached; it only satisfies the
            // compiler's return check.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
