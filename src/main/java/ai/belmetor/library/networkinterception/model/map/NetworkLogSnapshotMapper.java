/*
 * Builds a NetworkLogSnapshot from a network log builder: its URL, the request and response
 * headers and bodies, the response code and a hash of the client id. Each request or response
 * field is read through its sub-builder. A missing sub-builder or missing header map leaves that
 * field null, and a missing response code becomes 0. Header maps are copied into new maps rather
 * than passed through.
 */
package ai.belmetor.library.networkinterception.model.map;

import ai.belmetor.library.logging.listeners.networklogs.NetworkLogSnapshot;
import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;
import ai.belmetor.library.networkinterception.model.NetworkLogRequestModel;
import ai.belmetor.library.networkinterception.model.NetworkLogResponseModel;

import java.util.HashMap;
import java.util.Map;

public final class NetworkLogSnapshotMapper implements Mapper<NetworkLogModel.Builder, NetworkLogSnapshot> {

    @Override
    public NetworkLogSnapshot map(NetworkLogModel.Builder builder) {
        Map<String, Object> requestHeaders = null;
        Map<String, Object> responseHeaders = null;

        String url = builder.getUrl();

        Map<String, String> headers;
        NetworkLogRequestModel.Builder requestBuilder = builder.getRequestBuilder();

        // The assignment inside the condition runs only when the request builder exists, so an
        // absent builder or absent map leaves requestHeaders null rather than an empty map.
        if (requestBuilder != null && (headers = requestBuilder.getHeaders()) != null) {
            requestHeaders = map(headers);
        }

        NetworkLogRequestModel.Builder reqBuilder = builder.getRequestBuilder();

        String requestBody = reqBuilder != null ? reqBuilder.getBody() : null;

        Map<String, String> headers1;

        NetworkLogResponseModel.Builder responseBuilder = builder.getResponseBuilder();

        if (responseBuilder != null && (headers1 = responseBuilder.getHeaders()) != null) {
            responseHeaders = map(headers1);
        }

        NetworkLogResponseModel.Builder resBuilder = builder.getResponseBuilder();

        String responseBody = resBuilder != null ? resBuilder.getBody() : null;
        // Stays 0 when there is no response builder or it holds no code, so a builder without a
        // response and its snapshot both report 0.
        int responseCode = 0;

        NetworkLogResponseModel.Builder builder1 = builder.getResponseBuilder();

        if (builder1 != null) {
            Integer resCode = builder1.getResponseCode();
            if (resCode != null) {
                responseCode = resCode;
            }
        }
        // Only the int returned by ClientIdHasher for the client id is stored in the snapshot.
        int idHash = ClientIdHasher.hash(builder.getClientId());
        return new NetworkLogSnapshot(url, requestHeaders, requestBody,
                responseHeaders, responseBody, responseCode, idHash);
    }

    /**
     * Copies the headers into a new map.
     */
    private Map<String, Object> map(Map<String, String> headers) {
        // The values are widened from String to Object, which needs a new map; the copy also means
        // later header edits on the builder do not show up in the snapshot.
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, String> stringStringEntry : headers.entrySet()) {
            map.put(stringStringEntry.getKey(), stringStringEntry.getValue());
        }
        return map;
    }
}
