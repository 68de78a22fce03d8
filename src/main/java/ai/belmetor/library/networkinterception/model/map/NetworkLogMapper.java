/*
 * Builds a new report NetworkLog from an intercepted model: URL, start time, duration and the
 * user-modified flag always, then method, headers and body from the request and code, headers and
 * body from the response only when each part is present.
 */
package ai.belmetor.library.networkinterception.model.map;

import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.model.NetworkLog;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;
import ai.belmetor.library.networkinterception.model.NetworkLogRequestModel;
import ai.belmetor.library.networkinterception.model.NetworkLogResponseModel;

import org.json.JSONObject;

import java.util.Map;

/**
 * Maps an intercepted NetworkLogModel to the NetworkLog kept with reports. Headers become JSON
 * object text; anything other than a NetworkLogModel maps to null.
 */
public final class NetworkLogMapper implements Mapper<Object, NetworkLog> {

    @Override
    public NetworkLog map(Object from) {
        if (!(from instanceof NetworkLogModel)) {
            return null;
        }
        NetworkLogModel model = (NetworkLogModel) from;
        NetworkLog log = new NetworkLog();
        log.setUrl(model.getUrl());
        log.setDate(String.valueOf(model.getStartTimestampMs()));
        // The model's duration is divided by 1000 before it is stored as the total duration.
        log.setTotalDuration(model.getDurationMus() / 1000);
        log.setUserModified(model.getUserModified());
        NetworkLogRequestModel request = model.getRequest();
        if (request != null) {
            log.setMethod(request.getMethod());
            log.setRequestHeaders(toJsonText(request.getHeaders()));
            log.setRequest(request.getBody());
        }
        NetworkLogResponseModel response = model.getResponse();
        if (response != null) {
            Integer responseCode = response.getResponseCode();
            // The conditional yields an int, so a null code becomes 0 instead of being unboxed,
            // which would throw a NullPointerException.
            log.setResponseCode(responseCode != null ? responseCode : 0);
            log.setResponseHeaders(toJsonText(response.getHeaders()));
            log.setResponse(response.getBody());
        }
        return log;
    }

    private static String toJsonText(Map<String, String> headers) {
        // For example, a map holding Accept mapped to text/html gives {"Accept":"text/html"}; a
        // null map stays null rather than becoming "{}".
        return headers != null ? new JSONObject(headers).toString() : null;
    }
}
