/*
 * Parses a JSON string describing one network call into a NetworkLogModel.Builder. A GraphQL
 * request or response builder is chosen when a non-blank "gqlQueryName" is present; otherwise a
 * plain one is used. Input with no usable url or start time gives null. Any parsing or building
 * exception is reported to diagnostics and also gives null.
 */
package ai.belmetor.library.webview.networking;

import static ai.belmetor.library.webview.networking.JsonHelper.optBoolean;
import static ai.belmetor.library.webview.networking.JsonHelper.optInteger;
import static ai.belmetor.library.webview.networking.JsonHelper.optLong;
import static ai.belmetor.library.webview.networking.JsonHelper.optString;
import static ai.belmetor.library.webview.networking.JsonHelper.toMap;

import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.networkinterception.gql.model.GqlNetworkLogRequestModel;
import ai.belmetor.library.networkinterception.gql.model.GqlNetworkLogResponseModel;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;
import ai.belmetor.library.networkinterception.model.NetworkLogRequestModel;
import ai.belmetor.library.networkinterception.model.NetworkLogResponseModel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Converts a JSON network-log string into a
 * {@link NetworkLogModel.Builder} ready for processing by the network-logging pipeline.
 */
public final class NetworkLogJsonMapper implements Mapper<String, NetworkLogModel.Builder> {

    /**
     * Maps a JSON network-log string to a {@link NetworkLogModel.Builder}.
     *
     * @param input JSON string describing a network request and its response
     * @return a builder when the log is valid, {@code null} otherwise
     */
    @Nullable
    @Override
    public NetworkLogModel.Builder map(@NonNull String input) {
        try {
            // Text that is not a JSON object makes the constructor throw, which ends in the catch
            // below.
            JSONObject json = new JSONObject(input);
            // The payload may be nested under "data"
            JSONObject data = json.optJSONObject("data");
            // If "data" holds an object, every later field is read only from it and top-level
            // fields are ignored.
            if(data != null){
                json = data;
            }
            String rawUrl = optString(json, "url");
            // For example, " /api " becomes "/api". A url made only of whitespace trims to "" and
            // is rejected below.
            String url = rawUrl != null ? rawUrl.trim() : null;
            if (url == null || url.isEmpty())
                return null;

            Long startTimeLong = optLong(json, "startTime");
            // A missing, null or negative start time rejects the log, while zero is accepted.
            if (startTimeLong == null || startTimeLong < 0L)
                return null;
            long startTimeStampMs = startTimeLong;

            // A missing duration counts as 0. A negative one is not rejected. The value is later
            // multiplied by 1000 for setDurationMus, so 25 becomes 25000.
            long durationStampMs = optLong(json, "duration") != null ? optLong(json, "duration") : 0L;

            String method = optString(json, "method");
            String gqlQuery = optString(json, "gqlQueryName");
            // A name made only of whitespace is treated as non-GraphQL. A valid name is passed to
            // setQuery untrimmed.
            boolean isGql = gqlQuery != null && !gqlQuery.trim().isEmpty();

            NetworkLogRequestModel.Builder requestBuilder;
            if (isGql) {
                requestBuilder = new GqlNetworkLogRequestModel.Builder()
                        .setQuery(gqlQuery);
            } else {
                requestBuilder = new NetworkLogRequestModel.Builder();
            }

            // The remaining setters are chained on the value setMethod returns, but requestBuilder
            // itself is what goes into the final builder. A missing method stays null.
            NetworkLogRequestModel.Builder methodBuilder = requestBuilder.setMethod(method);

            JSONObject requestHeadersObj = json.optJSONObject("requestHeaders");
            // Headers are null when "requestHeaders" is absent or not an object. Otherwise their
            // values are stringified by toMap.
            methodBuilder.setHeaders(requestHeadersObj != null ? toMap(requestHeadersObj) : null)
                    .setBody(optString(json, "requestBody"))
                    .setContentLength(optLong(json, "requestBodySize"));

            NetworkLogResponseModel.Builder responseBuilder;
            if (isGql) {
                GqlNetworkLogResponseModel.Builder gqlResponseBuilder = new GqlNetworkLogResponseModel.Builder();
                Boolean serverError = optBoolean(json, "serverErrorMessage");
                // "serverErrorMessage" is read as a boolean, and a missing or null value counts as
                // false.
                responseBuilder = gqlResponseBuilder.setIsServerError(serverError != null ? serverError : false);
            } else {
                responseBuilder = new NetworkLogResponseModel.Builder();
            }

            // A missing response code is passed as null rather than a default.
            NetworkLogResponseModel.Builder codeBuilder = responseBuilder.setResponseCode(optInteger(json, "responseCode"));

            JSONObject responseHeadersObj = json.optJSONObject("responseHeaders");
            // Same header rule as the request side: no "responseHeaders" object gives null
            // headers.
            codeBuilder.setHeaders(responseHeadersObj != null ? toMap(responseHeadersObj) : null)
                    .setBody(optString(json, "responseBody"))
                    .setContentLength(optLong(json, "responseBodySize"));

            // Log type: 9 for GraphQL requests, 8 otherwise
            return new NetworkLogModel.Builder(isGql ? 9 : 8, url)
                    .setStartTimeStampMs(startTimeStampMs)
                    .setDurationMus(durationStampMs * 1000L)
                    .setRequestBuilder(requestBuilder)
                    .setResponseBuilder(responseBuilder);

        } catch (Exception e) {
            // Every exception ends here, so callers get the same null for malformed JSON as for a
            // rejected log.
            IBGDiagnostics.reportNonFatalAndLog(e, e.getMessage(), "Belmetor-WebView");
            return null;
        }
    }
}
