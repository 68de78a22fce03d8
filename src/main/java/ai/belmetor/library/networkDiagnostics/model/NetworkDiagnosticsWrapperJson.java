/*
 * Serializes a NetworkDiagnosticsWrapper as a JSON object whose today and last_active_day keys
 * each hold the nested object that NetworkDiagnosticsJson produces, and parses that shape back.
 * toJson rethrows failures unchecked, while fromJson turns a JSONException into default day
 * records.
 */
package ai.belmetor.library.networkDiagnostics.model;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkDiagnosticsWrapperJson {

    public static final String toJson(NetworkDiagnosticsWrapper wrapper) {
        try {
            JSONObject json = new JSONObject();

            // Reparses the day's JSON string into a JSONObject so it nests as an object rather
            // than as a quoted string.
            json.put("today", new JSONObject(NetworkDiagnosticsJson.toJson(wrapper.getToday())));
            json.put("last_active_day", new JSONObject(NetworkDiagnosticsJson.toJson(wrapper.getLastActiveDay())));

            return json.toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final NetworkDiagnosticsWrapper fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);

            return new NetworkDiagnosticsWrapper(
                    NetworkDiagnosticsJson.fromJson(object.getJSONObject("today").toString()),
                    NetworkDiagnosticsJson.fromJson(object.getJSONObject("last_active_day").toString())
            );
        } catch (JSONException ex) {
            // If either key is missing or not an object, both days fall back to records with the
            // current date and zero counts. A nested object that lacks only its own fields falls
            // back for that day alone, inside NetworkDiagnosticsJson.fromJson.
            return new NetworkDiagnosticsWrapper(
                    new NetworkDiagnosticsData(null, 0, 0, 7, null),
                    new NetworkDiagnosticsData(null, 0, 0, 7, null)
            );
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
