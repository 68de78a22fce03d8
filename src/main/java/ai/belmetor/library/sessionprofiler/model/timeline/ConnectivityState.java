/*
 * Holds one connectivity sample as a string value with an optional name. It is written as a t/v
 * object plus a name key, and queues of such samples are rebuilt from JSON arrays.
 */
package ai.belmetor.library.sessionprofiler.model.timeline;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectivityState extends TimelineEntry {
    private String value;
    private String name;

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = toJsonObject(value);

        // A null name is skipped so no name key is written; fromJson mirrors this by reading name
        // only when the key exists.
        if (name != null) {
            jsonObject.put("name", name);
        }
        return jsonObject;
    }

    public void setName(String connectivityTypeName) {
        this.name = connectivityTypeName;
    }

    public void setValue(String connectivityValue) {
        this.value = connectivityValue;
    }

    public static Queue fromJsonArray(JSONArray jsonArray) throws JSONException {
        Queue<ConnectivityState> datums = new ConcurrentLinkedQueue<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            datums.add(fromJson(jsonObject));
        }
        return datums;
    }

    /**
     * The t and v keys are required and throw JSONException if missing, which aborts fromJsonArray
     * for the whole array.
     */
    private static ConnectivityState fromJson(JSONObject jsonObject) throws JSONException {
        ConnectivityState result = new ConnectivityState();

        result.setTime(jsonObject.getDouble("t"));
        result.setValue(jsonObject.getString("v"));

        if (jsonObject.has("name")) {
            result.setName(jsonObject.getString("name"));
        }
        return result;
    }
}
