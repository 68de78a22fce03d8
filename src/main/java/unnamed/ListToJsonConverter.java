/*
 * Converts a list into a JSON array and may throw JSONException.
 */
package unnamed;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public interface ListToJsonConverter {
    JSONArray toJsonArray(List list) throws JSONException;
}
