/*
 * Holds one screen orientation sample as a timeline entry whose value is the orientation string.
 * Factories give the portrait and landscape strings, and arrays of t/v objects are parsed back
 * into a queue.
 */
package ai.belmetor.library.sessionprofiler.model.timeline;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenOrientation extends TimelineEntry {
    private String orientation;

    /**
     * Any string is accepted here; only the factories below pin the value to portrait or
     * landscape.
     */
    public ScreenOrientation(String orientation) {
        this.orientation = orientation;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return toJsonObject(orientation);
    }

    public static ScreenOrientation createPortrait() {
        return new ScreenOrientation("portrait");
    }

    public static ScreenOrientation createLandscape() {
        return new ScreenOrientation("landscape");
    }

    /**
     * Element order is kept, and a missing t or v key throws JSONException for the whole array.
     */
    public static Queue fromJsonArray(JSONArray jsonArray) throws JSONException {
        Queue<ScreenOrientation> datums = new ConcurrentLinkedQueue<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            datums.add(fromJson(jsonObject));
        }
        return datums;
    }

    private static ScreenOrientation fromJson(JSONObject jsonObject) throws JSONException {
        ScreenOrientation result = new ScreenOrientation(jsonObject.getString("v"));
        result.setTime(jsonObject.getDouble("t"));
        return result;
    }
}
