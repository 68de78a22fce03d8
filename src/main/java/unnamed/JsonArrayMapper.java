/*
 * Contract for converting a list of objects into an org.json JSONArray.
 */
package unnamed;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public interface JsonArrayMapper {
    JSONArray toJsonArray(List<? extends Object> list) throws JSONException;
}
