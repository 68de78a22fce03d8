/*
 * Converts a Payload into a JSON object and may throw JSONException while doing so.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public interface PayloadJsonConverter {
    JSONObject toJson(Payload payload) throws JSONException;
}
