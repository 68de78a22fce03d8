/*
 * Converts NetworkDiagnosticsData to and from a JSON object with the keys date (milliseconds since
 * the epoch), success_count and fail_count, and sums a record's two counts.
 */
package ai.belmetor.library.networkDiagnostics.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkDiagnosticsJson {

    public static final int getTotalCount(NetworkDiagnosticsData data) {
        return data.getSuccessCount() + data.getFailCount();
    }

    public static final NetworkDiagnosticsData fromJson(String input) {
        try {
            JSONObject json = new JSONObject(input);

            return new NetworkDiagnosticsData(
                    new Date(json.getLong("date")),
                    json.getInt("success_count"),
                    json.getInt("fail_count")
            );
        } catch (JSONException ex) {
            // Any JSONException, such as for input {} which lacks date, yields a record for the
            // current date with both counts 0 instead of propagating.
            return new NetworkDiagnosticsData(null, 0, 0, 7, null);
        }
    }

    /**
     * Writes the same keys that fromJson reads, so a round trip keeps all three fields.
     */
    public static final String toJson(NetworkDiagnosticsData data) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("date", data.getDate().getTime());
        json.put("success_count", data.getSuccessCount());
        json.put("fail_count", data.getFailCount());

        return json.toString();
    }

}
