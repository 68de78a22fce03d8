package ai.belmetor.library.networkinterception.model.map;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;
import ai.belmetor.library.util.BelmetorSDKLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps a network log to the JSON that reports carry. Subclasses may add fields by overriding
 * toJson; a failure while mapping is reported and gives null.
 */
public class BaseNetworkLogMapper implements Mapper<NetworkLogModel, JSONObject> {

    private final NetworkLogJsonMapper jsonMapper = new NetworkLogJsonMapper();

    public JSONObject toJson(NetworkLogModel networkLog) throws JSONException {
        return jsonMapper.toJson(networkLog);
    }

    @Override
    public JSONObject map(NetworkLogModel networkLog) {
        try {
            return toJson(networkLog);
        } catch (Throwable throwable) {
            String message = "Failed to parse Network Log to JSON: " + throwable.getMessage();
            InstabugCore.reportError(throwable, message);
            BelmetorSDKLogger.e("BELMETOR-Core", message, throwable);
            return null;
        }
    }
}
