/*
 * Extends the base network-log JSON with a fixed log type and the request start time, so session
 * replay can tell these entries apart and order them.
 */
package ai.belmetor.library.sessionreplay.networkLog;

import ai.belmetor.library.networkinterception.model.NetworkLogModel;
import ai.belmetor.library.networkinterception.model.map.BaseNetworkLogMapper;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkLogJsonMapper extends BaseNetworkLogMapper {
    @Override
    public JSONObject toJson(NetworkLogModel networkLog)
            throws JSONException {
        JSONObject jsonObject = super.toJson(networkLog);
        // JSONObject.put replaces any value the base mapper stored under the same key, so these
        // two fields always win.
        jsonObject.put("log_type", "NETWORK_LOG");
        jsonObject.put("timestamp", networkLog.getStartTimestampMs());
        return jsonObject;
    }
}
