/*
 * Holds one byte count sample with an optional total; the session profiler timeline uses it for
 * memory and storage usage, writing t/v objects and parsing arrays of them back into a queue.
 */
package ai.belmetor.library.sessionprofiler.model.timeline;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ByteUsage extends TimelineEntry {
    private long usage;
    private long total;

    public ByteUsage(long usage) {
        this.usage = usage;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = toJsonObject(usage);

        // A total of zero or less is left out, so such a sample reads back with the default total
        // of 0 in fromJson.
        if (total > 0) {
            jsonObject.put("total", total);
        }
        return jsonObject;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public static Queue fromJsonArray(JSONArray jsonArray) throws JSONException {
        Queue<ByteUsage> datums = new ConcurrentLinkedQueue<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            datums.add(fromJson(jsonObject));
        }
        return datums;
    }

    public ByteUsage(long usage, long totalAvailable) {
        this.usage = usage;
        this.total = totalAvailable;
    }

    private static ByteUsage fromJson(JSONObject jsonObject) throws JSONException {
        ByteUsage result = new ByteUsage(jsonObject.getLong("v"));

        // The total is optional: when the key is absent it stays 0, matching how toJson omits
        // non-positive totals.
        if (jsonObject.has("total")) {
            result.setTotal(jsonObject.getLong("total"));
        }
        result.setTime(jsonObject.getDouble("t"));
        return result;
    }
}
