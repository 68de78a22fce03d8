/*
 * Converts between a JSONArray of objects and a list of McqOption values, passing each element
 * through its JSON string form.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonListConverter {
    public static final List fromJsonArray(JSONArray array) throws JSONException {
        ArrayList list = new ArrayList();

        int length = array.length();
        // Each element must be a JSON object, otherwise getJSONObject throws JSONException; an
        // empty array gives an empty list.
        for(int i = 0; i < length; ++i) {
            McqOption.Companion companion = McqOption.Companion;
            String json = array.getJSONObject(i).toString();
            list.add(companion.fromJson(json));
        }

        return list;
    }

    public static final JSONArray toJsonArray(List list) throws JSONException {
        JSONArray json = new JSONArray();

        for (Object o : list) {
            McqOption option = (McqOption)o;
            json.put((new JSONObject(option.toJson())));
        }

        return json;
    }
}
