/*
 * Contract for a session replay log entry: its JSON form and its log type name.
 */
package ai.belmetor.library.sessionreplay.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface SRLogEntry {
    JSONObject getSrJsonRep() throws JSONException;

    String getLogType();
}
