/*
 * Appends each added object to one JSONArray; aggregate returns that same array, so later adds
 * also show up in earlier results.
 */
package ai.belmetor.library.internal.filestore;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JSONArrayAggregator
implements DataAggregator {
    private final JSONArray array = new JSONArray();

    @Override
    public JSONArray aggregate() {
        return array;
    }

    @Override
    public void add(JSONObject obj) {
        obj.getClass();
        this.array.put(obj);
    }
}
