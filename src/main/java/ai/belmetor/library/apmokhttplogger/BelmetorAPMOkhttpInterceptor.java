/*
 * Records each OkHttp request and its response into a network log, acting as an OkHttp interceptor
 * that passes the call on untouched unless capture is allowed. When capture is allowed, a log
 * entry is opened for the Call and filled with the method, URL and lower-cased headers. Trace
 * headers supplied by the repository are then added, the request proceeds, and the request body,
 * response code, headers and sizes are stored before the log is ended with the same Call. GraphQL
 * requests are recognised by a custom header, which is stripped before sending, or by a header or
 * JSON body marker; their response bodies are buffered and may be scanned for an errors array.
 * Failures in the logging steps are caught and reported, while an IOException from proceeding is
 * logged and rethrown to the caller.
 */
package ai.belmetor.library.apmokhttplogger;

import kotlin.Pair;
import ai.belmetor.library.apm_network_log_repository.NetworkLogRepository;
import ai.belmetor.library.apmokhttplogger.model.HttpRequestData;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.di.DiContainer;
import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.networkinterception.ExternalNetworkInterceptionConfig;
import ai.belmetor.library.networkv2.BodyBufferHelper;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ContentBuffer;
import unnamed.FeatureFlags;
import unnamed.Keep;
import unnamed.Log3;

@Keep
public class BelmetorAPMOkhttpInterceptor implements okhttp3.Interceptor {

    /**
     * Kept lower-case because every header name is lower-cased before it is put in the map, so
     * containsKey matches whatever casing the caller used.
     */
    public static final String IBG_GRAPH_QL_HEADER = "ibg-graphql-header";

    public static final String APOLLO_GRAPH_QL_HEADER_QUERY_NAME_KEY = "x-apollo-operation-name";
    public static final String APOLLO_GRAPH_QL_BODY_QUERY_NAME_KEY = "operationName";

    public static final String APOLLO_GRAPH_QL_BODY_CLIENT_LIBRARY_KEY = "clientLibrary";
    public static final String APOLLO_GRAPH_QL_BODY_EXTENSIONS_KEY = "extensions";

    public static final String APOLLO_GRAPH_QL_BODY_CLIENT_NAME_KEY = "name";

    public static final String APOLLO_GRAPH_QL_ERROR_KEY = "errors";


    /**
     * Stored as the server-side error message whenever a GraphQL response carries a non-empty
     * errors array; the errors' own text is not kept.
     */
    public static final String GRAPH_QL_SERVER_SIDE_ERROR = "GraphQLError";

    private final static String CONTENT_TYPE = "content-type";
    private final static String CONTENT_LENGTH = "content-length";
    private static final String TAG = "BelmetorAPMOkhttpInterceptor";

    /**
     * Serialises the body into a ContentBuffer and reads it as UTF-8. Multipart and oversized
     * bodies become placeholder text instead, and an IOException while writing yields null, which
     * is then stored as the request body.
     */
    private static String bodyToString(final RequestBody request) {
        try {
            final RequestBody copy = request;
            MediaType mediaType = copy.contentType();
            String contentType = mediaType != null ? mediaType.toString() : "";
            if (BodyBufferHelper.isMultipartType(contentType)) {
                return "multipart body was omitted";
            }

            if (!BodyBufferHelper.isBodySizeAllowed(copy.contentLength())) {
                return "Body omitted due to its large size > 1MB";
            }
            final ContentBuffer buffer = new ContentBuffer();
            copy.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            BelmetorSDKLogger.e(TAG, "Failed to read request body", e);
            return null;
        }
    }

    /**
     * A Throwable from chain.call(), such as a linkage error when the method is absent, counts as
     * unsupported. The warning is then logged on every intercepted request.
     */
    private boolean isOkHttpVersionSupported(Chain chain) {
        try {
            chain.call();
            return true;
        } catch (Throwable e) {
            Log3.warn("OkHttp requests won't be captured because the OkHttp version you are using" +
                    " isn't supported by Examplesoft. Please upgrade to OkHttp V3.14.0 or above.");
            return false;
        }
    }

    private boolean isV1InterceptionEnabled() {
        return FeatureFlags.isV1InterceptionEnabled();
    }

    private boolean canCaptureRequests(Chain chain) {
        return isOkHttpVersionSupported(chain)
                && FeatureFlags.isNetworkCaptureEnabled();
    }

    private static NetworkLogRepository getNetworkLogRepository() {
        return DiContainer.getNetworkLogRepository();
    }

    /**
     * Body-derived content-type and content-length are put first, so an explicit request header of
     * the same lower-cased name overwrites them; repeated header names keep only their last value.
     */
    private Map<String, String> getRequestHeaders(Request request, RequestBody requestBody) {
        Map<String, String> headers = new HashMap<>();
        if (requestBody != null) {
            MediaType type = requestBody.contentType();
            if (type != null) {
                headers.put(CONTENT_TYPE, type.toString());
            }
            // OkHttp reports -1 when the length is unknown, and in that case no content-length
            // entry is made.
            if (requestBody.contentLength() != -1) {
                headers.put(CONTENT_LENGTH, String.valueOf(requestBody.contentLength()));
            }
        }

        Headers headersBuffer = request.headers();
        for (int i = 0; i < headersBuffer.size(); i++) {
            headers.put(headersBuffer.name(i).toLowerCase(), headersBuffer.value(i));

        }
        return headers;
    }

    private Map<String, String> getResponseHeaders(Response response) {
        Map<String, String> headers = new HashMap<>();
        Headers headersBuffer = response.headers();
        for (int i = 0; i < headersBuffer.size(); i++) {
            headers.put(headersBuffer.name(i).toLowerCase(), headersBuffer.value(i));

        }
        return headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The version check runs first, and because of short-circuiting chain.call() is probed
        // before either feature flag is read.
        if (!canCaptureRequests(chain) || !isV1InterceptionEnabled()) {
            return continueChainWithoutCapturing(chain);
        }

        return populateNetworkResponse(chain);
    }

    private static Response continueChainWithoutCapturing(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }

    private Response populateNetworkResponse(Chain chain) throws IOException {
        boolean isIbgGraphQlRequest = false;
        boolean isApolloRequest = false;
        Request request = chain.request();
        HttpRequestData currentRequestData = null;
        Map<String, String> requestHeaders = null;
        String graphQlQueryName = null;

        try {
            // The same Call is later passed to endLog, which pairs the start and end of this
            // entry.
            currentRequestData = getNetworkLogRepository().startLog(chain.call());
            BelmetorSDKLogger.v(TAG, "populate network request started");
            RequestBody body = request.body();
            currentRequestData.setMethod(request.method());
            currentRequestData.setUrl(request.url().toString());

            requestHeaders = getRequestHeaders(request, body);
            isIbgGraphQlRequest = isIBGGraphQLRequest(requestHeaders);

            if (isIbgGraphQlRequest) {
                graphQlQueryName = getIbgQueryName(requestHeaders);
                request = removeIBGGraphQlHeaderIfPresent(requestHeaders, request);
            }

            currentRequestData.setRequestHeaders(ObjectMapper.toJson(requestHeaders).toString());
            currentRequestData.setRequestContentType(requestHeaders.get(CONTENT_TYPE));
            Log3.debug("Request [$method] $url has started."
                    .replace("$method", request.method())
                    .replace("$url", request.url().toString())
            );
        } catch (Throwable t) {
            // Setup failures are swallowed so the request still goes out; currentRequestData may
            // then be null, and every later step checks for that.
            reportException(t);
        }

        if (currentRequestData != null) {
            currentRequestData.setMinNanos(System.nanoTime());
            // Wall-clock milliseconds are scaled to microseconds, e.g. 1,000 ms becomes 1,000,000.
            currentRequestData.setStartTime(System.currentTimeMillis() * 1000);
        }

        Response response;
        try {
            // Injected trace headers come after requestHeaders was captured, so they are sent but
            // not recorded in the logged request headers.
            request = injectExternalTraceIdIfPossible(request, chain.call());
            response = chain.proceed(request);
            handleRequestBody(currentRequestData, request);
        } catch (IOException e) {
            // The body is still recorded before the failure is logged, so a failed entry carries
            // the request payload too.
            handleRequestBody(currentRequestData, request);
            handleExceptionResponse(currentRequestData, e, chain.call());
            throw e;
        }

        String apolloQueryName = null;

        // This must follow handleRequestBody, because the body-based check reads the request body
        // stored there.
        isApolloRequest = isApolloGraphQLRequest(requestHeaders, currentRequestData);

        boolean isGraphQLRequest = isIbgGraphQlRequest || isApolloRequest;

        // GraphQL handling applies only when the request is GraphQL and GraphQL interception is enabled
        boolean shouldHandleGraphQLRequest = shouldProcessGraphQLRequest(isGraphQLRequest);

        if (currentRequestData != null && shouldHandleGraphQLRequest) {
            // A query name from the Apollo-style header or body takes precedence over one taken
            // from the custom header. The null check above also guards getApolloQueryName, which
            // dereferences the log entry.
            apolloQueryName = getApolloQueryName(requestHeaders, currentRequestData);
            if (apolloQueryName != null) {
                graphQlQueryName = apolloQueryName;
            }

            currentRequestData.setGraphQlQueryName(graphQlQueryName);
        }

        // a GraphQL request with the feature disabled is still logged as a normal request,
        // but its body is not checked for server-side errors
        handleResponse(currentRequestData, shouldHandleGraphQLRequest, isGraphQLRequest, response, chain.call());
        return response;
    }

    /**
     * Mutates the caller's map as well as returning a rebuilt request, so the map and the sent
     * request stay consistent; without the header it returns the same instance.
     */
    public Request removeIBGGraphQlHeaderIfPresent(Map<String, String> ibg_headers, Request request) {
        if (ibg_headers != null && ibg_headers.containsKey(IBG_GRAPH_QL_HEADER)) {
            ibg_headers.remove(IBG_GRAPH_QL_HEADER);
            return request.newBuilder().removeHeader(IBG_GRAPH_QL_HEADER).build();
        }
        return request;
    }


    private void handleExceptionResponse(HttpRequestData currentRequestData, IOException e, Call call) {
        if (currentRequestData == null) {
            return;
        }
        try {
            currentRequestData.setMaxNanos(System.nanoTime());
            currentRequestData.setErrorMessage(e.getClass().getSimpleName());
            // Code 0 marks a transport failure; the error message holds only the exception's
            // simple class name, e.g. "SocketTimeoutException".
            currentRequestData.setResponseCode(0);
            getNetworkLogRepository().endLog(call, e);
            BelmetorSDKLogger.e(TAG, "Failed to proceed request", e);
        } catch (Throwable t) {
            reportException(t);
        }
    }

    private boolean isIBGGraphQLRequest(Map<String, String> headers) {
        if (headers == null) {
            return false;
        }
        return headers.containsKey(IBG_GRAPH_QL_HEADER);
    }

    private String getIbgQueryName(Map<String, String> headers) {
        if (headers == null) {
            return null;
        }

        return headers.get(IBG_GRAPH_QL_HEADER);
    }

    private boolean isApolloGraphQLRequest(Map<String, String> headers, HttpRequestData requestData) {
        if (headers != null && headers.containsKey(APOLLO_GRAPH_QL_HEADER_QUERY_NAME_KEY)) {
            return true;
        }

        // Falls back to the body only when the operation-name header is absent, so a request with
        // that header is treated as GraphQL even when its body is not JSON.
        String requestBody = requestData != null ? requestData.getRequestBody() : null;
        if (requestBody == null || requestBody.isEmpty()) {
            return false;
        }

        try {
            JSONObject requestJson = new JSONObject(requestBody);

            JSONObject extensions = requestJson.optJSONObject(APOLLO_GRAPH_QL_BODY_EXTENSIONS_KEY);

            if (extensions == null) {
                return false;
            }

            JSONObject clientLibrary = extensions.optJSONObject(APOLLO_GRAPH_QL_BODY_CLIENT_LIBRARY_KEY);

            if (clientLibrary == null) {
                return false;
            }

            // For example, a body {"extensions":{"clientLibrary":{"name":"Apollo Kotlin"}}}
            // lower-cases the name and matches; a missing name gives "" and does not.
            return clientLibrary.optString(APOLLO_GRAPH_QL_BODY_CLIENT_NAME_KEY).toLowerCase(Locale.US).contains("apollo");
        } catch (JSONException e) {
            BelmetorSDKLogger.e(TAG, "Request body is not a valid JSON", e);
            return false;
        }
    }

    private String getApolloQueryName(Map<String, String> headers, HttpRequestData currentRequestData) {
        if (headers != null && headers.get(APOLLO_GRAPH_QL_HEADER_QUERY_NAME_KEY) != null) {
            return headers.get(APOLLO_GRAPH_QL_HEADER_QUERY_NAME_KEY);
        }

        String requestBody = currentRequestData.getRequestBody();
        if (requestBody == null || requestBody.isEmpty()) {
            return null;
        }

        try {
            JSONObject requestJson = new JSONObject(requestBody);
            // optString returns "" when the key is absent, and that case is turned into null so
            // the caller keeps any earlier name.
            String queryName = requestJson.optString(APOLLO_GRAPH_QL_BODY_QUERY_NAME_KEY);
            if (queryName.isEmpty()) {
                return null;
            }
            return queryName;
        } catch (JSONException e) {
            BelmetorSDKLogger.e(TAG, "Request body is not a valid JSON", e);
            return null;
        }
    }

    private boolean isGraphQlRequestsInterceptionEnabled() {
        return FeatureFlags.isGraphQlInterceptionEnabled();
    }

    private boolean shouldProcessGraphQLRequest(boolean isGraphQLRequest) {
        return isGraphQLRequest && isGraphQlRequestsInterceptionEnabled();
    }

    private void handleRequestBody(HttpRequestData currentRequestData, Request request) {
        try {
            RequestBody requestBody = request.body();
            if (currentRequestData != null && requestBody != null) {
                currentRequestData.setRequestBodySize(requestBody.contentLength());
                currentRequestData.setRequestBody(bodyToString(requestBody));
            }
        } catch (Exception e) {
            BelmetorSDKLogger.e(TAG, "Failed to handle Request body", e);
        }
    }

    private void handleResponse(HttpRequestData currentRequestData, boolean isGraphQLRequest, boolean graphQLRequest, Response response, Call call) {
        if (currentRequestData == null || response == null) {
            return;
        }

        try {
            updateNetworkLog(currentRequestData, isGraphQLRequest, graphQLRequest, response);
            BelmetorSDKLogger.v(TAG, "inserting network log");

            // A null exception ends the log as a completed request, in contrast with the failure
            // path that passes the IOException.
            getNetworkLogRepository().endLog(call, (Exception) null);

        } catch (Throwable t) {
            reportException(t);
        }
    }

    /**
     * Reporting is wrapped in its own try so that a failure while reporting can never escape into
     * the host application's request.
     */
    private void reportException(Throwable t) {
        try {
            IBGDiagnostics.reportNonFatal(t, "Exception while trying to intercept an OkHttp request");
            BelmetorSDKLogger.e(TAG, "Exception while trying to intercept an OkHttp request", t);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateNetworkLog(HttpRequestData currentRequestData, boolean isGraphQlEnabled, boolean isGraphQLRequest, Response response) {
        currentRequestData.setMaxNanos(System.nanoTime());

        currentRequestData.setResponseCode(response.code());
        // A positive code clears any error message left on the entry, leaving a successful
        // response with no error.
        if (response.code() > 0) {
            currentRequestData.setErrorMessage(null);
        }

        Map<String, String> responseHeadersDetails = getResponseHeaders(response);
        currentRequestData.setResponseHeaders(ObjectMapper.toJson(responseHeadersDetails).toString());
        currentRequestData.setResponseContentType(responseHeadersDetails.get(CONTENT_TYPE));
        String responseBodySizeStr = responseHeadersDetails.get(CONTENT_LENGTH);
        if (responseBodySizeStr != null) {
            // The header value is only a first estimate; for GraphQL requests it is replaced with
            // the actual buffered size in handleGraphQlResponseBody.
            currentRequestData.setResponseBodySize(Long.parseLong(responseBodySizeStr));
        }
        handleGraphQlResponseBody(currentRequestData, isGraphQlEnabled, isGraphQLRequest, response);
    }

    private void handleGraphQlResponseBody(HttpRequestData currentRequestData, boolean graphQlEnabled, boolean isGraphQLRequest, Response response) {
        try {
            // Response bodies are captured only for GraphQL requests; other requests keep only
            // headers and sizes.
            if (isGraphQLRequest && response.body() != null) {
                if (currentRequestData.getUrl() != null && ExternalNetworkInterceptionConfig.isUrlExcluded(currentRequestData.getUrl())) {
                    currentRequestData.setResponseBody("Response body omitted: URL matched streaming exclusion pattern");
                    return;
                }
                // The whole body is buffered, and readBody reads from a clone of that buffer, so
                // the Response returned to the caller can still be consumed in full.
                BufferedResponseBody responseBody = new BufferedResponseBody(response.body());
                currentRequestData.setResponseBodySize(responseBody.getSize());

                String body = responseBody.readBody();

                currentRequestData.setResponseBody(body);

                // This flag carries shouldHandleGraphQLRequest, so a GraphQL request stores its
                // body even with the feature off but is only scanned for errors when it is on.
                if (graphQlEnabled) {
                    String serverSideError = getGraphQlServerSideErrorMessage(body);

                    if (serverSideError != null) {
                        currentRequestData.setServerSideErrorMessage(serverSideError);
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            InstabugCore.reportError(e, "Not enough memory for saving response");
            BelmetorSDKLogger.e(TAG, "Not enough memory for saving response", e);
        } catch (Exception e) {
            BelmetorSDKLogger.e(TAG, "Failed to get response body", e);
        }
    }

    private String getGraphQlServerSideErrorMessage(String body) {
        if (body == null) {
            return null;
        }
        try {
            JSONObject responseBody = new JSONObject(body);
            JSONArray errors = responseBody.optJSONArray(APOLLO_GRAPH_QL_ERROR_KEY);
            // For example, {"errors":[]} gives null, while {"errors":[{"message":"x"}]} gives
            // GraphQLError; a body that is not JSON also gives null without logging.
            if (errors != null && errors.length() != 0) {
                return GRAPH_QL_SERVER_SIDE_ERROR;
            } else {
                return null;
            }
        } catch (JSONException ignored) {
            //intentional catch
        }

        return null;
    }

    private Request injectExternalTraceIdIfPossible(Request request, Call call) {
        try {
            // The existing traceparent header, or null if absent, lets the repository decide what
            // to inject. addHeader appends rather than replaces, so the returned pairs are added
            // alongside any existing headers.
            List<Pair> headers = getNetworkLogRepository().getInjectableHeaders(call, request.header("traceparent"));
            if (headers == null) {
                return request;
            } else {
                Request.Builder builder = request.newBuilder();
                for (Pair header : headers) {
                    builder.addHeader((String) header.getFirst(), (String) header.getSecond());
                }
                return builder.build();
            }
        } catch (Throwable e) {
            // On any failure the original request is sent without injected headers, and the error
            // is reported as non-fatal.
            IBGDiagnostics.reportNonFatal(e, "BelmetorAPMOkhttpInterceptor Error occurred while injecting \"EXAMPLESOFT-TRACE-ID\"");
        }
        return request;
    }
}
