/*
 * Base type for timeline samples: it holds a time that stays 0 until setTime, builds the shared
 * t/v JSON object that subclasses extend, and serializes collections of entries to a JSON array.
 */
package ai.belmetor.library.sessionprofiler.model.timeline;

import java.io.Serializable;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TimelineEntry implements Serializable {
    private double time;

    public abstract JSONObject toJson() throws JSONException;

    public void setTime(double time) {
        this.time = time;
    }

    public JSONObject toJsonObject(Object value) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("t", time)
                .put("v", value);
        return jsonObject;
    }

    public static JSONArray toJsonArray(Collection<TimelineEntry> timeline) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // Collections other than a ConcurrentLinkedQueue are copied before iterating; null entries
        // are skipped, so the array can be shorter than the collection.
        if (!(timeline instanceof ConcurrentLinkedQueue)) {
            timeline = new ConcurrentLinkedQueue<>(timeline);
        }
        for (TimelineEntry datum : timeline) {
            if (datum != null) {
                jsonArray.put(datum.toJson());
            }
        }
        return jsonArray;
    }
}
