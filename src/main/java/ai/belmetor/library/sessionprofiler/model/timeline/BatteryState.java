/*
 * Holds one battery sample, a level and a plugged flag, for the session profiler timeline. It is
 * written as the shared t/v object plus a plugged key, and arrays of that shape are read back into
 * a queue.
 */
package ai.belmetor.library.sessionprofiler.model.timeline;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatteryState extends TimelineEntry {
    private float batteryLevel;
    private boolean plugged;

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = toJsonObject(batteryLevel);
        jsonObject.put("plugged", plugged);
        return jsonObject;
    }

    public BatteryState(float batteryLevel, boolean isPlugged) {
        this.batteryLevel = batteryLevel;
        this.plugged = isPlugged;
    }

    /**
     * Array order is kept; a non-object element or a missing v, plugged or t key throws
     * JSONException and aborts the whole array.
     */
    public static Queue fromJsonArray(JSONArray jsonArray) throws JSONException {
        Queue<BatteryState> datums = new ConcurrentLinkedQueue<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            datums.add(fromJson(jsonObject));
        }
        return datums;
    }

    private static BatteryState fromJson(JSONObject jsonObject) throws JSONException {
        BatteryState result = new BatteryState((float) jsonObject.getDouble("v"), jsonObject.getBoolean("plugged"));
        result.setTime(jsonObject.getDouble("t"));
        return result;
    }
}
