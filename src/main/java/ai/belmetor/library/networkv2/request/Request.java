/*
 * Describes one backend call: its URL, HTTP method, type number, headers, parameters, optional
 * JSON body and optional file part. The nested Builder collects these through chained setters, and
 * build() copies them into a Request whose header and parameter lists are read-only. The method
 * decides where the parameters go. GET and DELETE append them to the URL in getRequestUrl, and
 * every other method merges them into the JSON that getRequestBody returns. The app token is
 * looked up again on each call, from the given provider or else from SettingsManager.
 */
package ai.belmetor.library.networkv2.request;

import ai.belmetor.library.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    private final String endpoint;
    private final String requestUrl;
    private final String requestMethod;
    private final int type;
    private final AppTokenProvider tokenProvider;
    private final List<RequestParameter> headers;
    private final List<RequestParameter> parameters;
    private final JSONObject requestBodyJsonObject;
    private final FileToUpload fileToUpload;

    private Request(Builder builder) {
        endpoint = builder.endpoint;
        // An explicit url takes precedence; otherwise the endpoint is appended to BASE_URL. For
        // example, endpoint "/sessions" gives HOST + "/api/sdk/v3/sessions".
        requestUrl = builder.url != null ? builder.url : Constants.BASE_URL + builder.endpoint;
        requestMethod = builder.method;
        type = builder.type;
        tokenProvider = builder.tokenProvider;
        // These are unmodifiable views over the builder's own lists, not copies. Headers or
        // parameters added to the same builder after build() therefore show up in this request
        // too.
        headers = Collections.unmodifiableList(builder.headers);
        parameters = Collections.unmodifiableList(builder.parameters);
        requestBodyJsonObject = builder.requestBodyJsonObject;
        fileToUpload = builder.fileToUpload;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public int getType() {
        return type;
    }

    public List<RequestParameter> getHeaders() {
        return headers;
    }

    public List<RequestParameter> getParameters() {
        return parameters;
    }

    public FileToUpload getFileToUpload() {
        return fileToUpload;
    }

    /**
     * The token is fetched on every call rather than stored, so a change in the provider or in
     * settings reaches requests that were already built.
     */
    public String getAppToken() {
        return tokenProvider != null ? tokenProvider.getAppToken() : SettingsManager.getInstance().getAppToken();
    }

    /**
     * GET and DELETE carry the parameters in the query string, other methods in the JSON body.
     */
    public String getRequestUrl() {
        // The stored URL is returned unchanged when there is nothing to add, or when the method
        // carries its parameters in the body.
        if (parameters.isEmpty() || !isQueryMethod()) {
            return requestUrl;
        }
        QueryStringBuilder query = QueryStringBuilder.create();
        for (RequestParameter parameter : parameters) {
            // String.valueOf turns each value to text, so a null value is sent as "null".
            query.addQueryParameter(parameter.getKey(), String.valueOf(parameter.getValue()));
        }
        // The query text is appended exactly as QueryStringBuilder renders it, and nothing is
        // inserted between it and the URL here.
        return requestUrl + query;
    }

    public String getRequestBody() throws JSONException {
        // GET and DELETE have no body, so this returns null even when a JSON object was set on the
        // builder.
        if (isQueryMethod()) {
            return null;
        }
        // Parameters are put into the supplied JSON object itself and replace keys of the same
        // name. For example, body {"a":1} plus parameter a=2 is sent as {"a":2}.
        JSONObject body = requestBodyJsonObject != null ? requestBodyJsonObject : new JSONObject();
        for (RequestParameter parameter : parameters) {
            body.put(parameter.getKey(), parameter.getValue());
        }
        return body.toString();
    }

    /**
     * Only the exact upper-case names count, so "get" is treated as a body method.
     */
    private boolean isQueryMethod() {
        return "GET".equals(requestMethod) || "DELETE".equals(requestMethod);
    }

    @Override
    public String toString() {
        // This goes through getRequestUrl, so query parameters appear in the text as well.
        return requestMethod + " " + getRequestUrl();
    }

    public interface Callbacks<T, E> {
        void onSucceeded(T response);

        void onFailed(E error);
    }

    public static class Builder {
        private String endpoint;
        private String url;
        /**
         * An unset method defaults to GET and an unset type defaults to 1.
         */
        private String method = "GET";
        private int type = 1;
        private AppTokenProvider tokenProvider;
        private final List<RequestParameter> headers = new ArrayList<>();
        private final List<RequestParameter> parameters = new ArrayList<>();
        private JSONObject requestBodyJsonObject;
        private FileToUpload fileToUpload;

        public Builder endpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder tokenProvider(AppTokenProvider tokenProvider) {
            this.tokenProvider = tokenProvider;
            return this;
        }

        public Builder addHeader(RequestParameter header) {
            headers.add(header);
            return this;
        }

        public Builder addParameter(RequestParameter parameter) {
            parameters.add(parameter);
            return this;
        }

        public Builder setRequestBodyJsonObject(JSONObject requestBodyJsonObject) {
            this.requestBodyJsonObject = requestBodyJsonObject;
            return this;
        }

        public Builder fileToUpload(FileToUpload fileToUpload) {
            this.fileToUpload = fileToUpload;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
