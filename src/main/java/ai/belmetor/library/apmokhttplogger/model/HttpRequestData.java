/*
 * Declares the record for one captured HTTP call. It restates accessors from NetworkTransaction,
 * covering the URL, method, headers, bodies and their sizes, content types, response code, error
 * details, timing, W3C trace ids, attributes and latency spans. It also adds setMaxNanos and
 * setMinNanos. HttpRequestMetrics implements it by storing the values, and HttpRequestDelegate
 * passes those two added setters on to a wrapped instance. With HttpRequestMetrics, callers can
 * feed several nanosecond readings into one record and read a millisecond duration from
 * getTotalDuration.
 */
package ai.belmetor.library.apmokhttplogger.model;

import java.util.Map;

import unnamed.NetworkTransaction;

public interface HttpRequestData extends NetworkTransaction {

    @Override
    long getId();

    /**
     * Not declared by NetworkTransaction; HttpRequestMetrics keeps only the largest value passed,
     * so readings may arrive in any order.
     */
    void setMaxNanos(long maxNanos);

    @Override
    void setId(long id);

    @Override
    void setCarrier(String carrier);

    @Override
    void setRadio(String radio);

    @Override
    void setSessionId(String sessionId);

    @Override
    void setRequestHeaders(String requestHeaders);

    @Override
    void setUrl(String url);

    @Override
    void setMethod(String method);

    @Override
    void setRequestBody(String requestBody);

    @Override
    void setResponseBody(String responseBody);

    @Override
    void setRequestContentType(String contentType);

    @Override
    void setGrpcMethodName(String grpcMethodName);

    @Override
    String getCarrier();

    @Override
    String getRadio();

    @Override
    String getSessionId();

    @Override
    String getRequestHeaders();

    @Override
    String getUrl();

    @Override
    String getMethod();

    @Override
    String getRequestBody();

    @Override
    String getResponseBody();

    @Override
    String getRequestContentType();

    @Override
    String getGrpcMethodName();

    /**
     * In HttpRequestMetrics this acts as a floor: getTotalDuration returns the larger of this
     * value and the min-to-max nanosecond span in milliseconds.
     */
    @Override
    void setTotalDuration(long duration);

    /**
     * Paired with setMaxNanos; once a positive value is stored, HttpRequestMetrics keeps the
     * smallest one, so max minus min spans every reading.
     */
    void setMinNanos(long minNanos);

    /**
     * HttpRequestMetrics keeps the earlier of the stored and new start times when both are
     * non-null and the stored one is positive; a null argument replaces the stored value.
     */
    @Override
    void setStartTime(Long startTime);

    @Override
    void setRequestBodySize(long requestBodySize);

    @Override
    void setResponseBodySize(long responseBodySize);

    @Override
    void setClientErrorCode(int clientErrorCode);

    @Override
    void setServerSideErrorMessage(String serverSideErrorMessage);

    @Override
    void setErrorMessage(String errorMessage);

    @Override
    void setModified(boolean isModified);

    @Override
    long getTotalDuration();

    @Override
    Long getStartTime();

    @Override
    long getRequestBodySize();

    @Override
    long getResponseBodySize();

    @Override
    int getClientErrorCode();

    @Override
    String getServerSideErrorMessage();

    @Override
    String getErrorMessage();

    @Override
    boolean isModified();

    @Override
    void setGraphQlQueryName(String queryName);

    @Override
    String getGraphQlQueryName();

    @Override
    void setGeneratedW3CTimestampSeconds(Long timestampSeconds);

    @Override
    Long getGeneratedW3CTimestampSeconds();

    @Override
    void setGeneratedW3CPid(Long generatedW3CPid);

    @Override
    Long getGeneratedW3CPid();

    @Override
    void setFullyGeneratedW3CTraceId(String fullyGeneratedW3CTraceId);

    @Override
    String getFullyGeneratedW3CTraceId();

    @Override
    void setW3CTraceIdCaptured(Boolean capturedW3CTraceId);

    @Override
    Boolean isW3CTraceIdCaptured();

    @Override
    void setSyncableGeneratedW3CTraceId(String syncableGeneratedW3CTraceId);

    @Override
    String getSyncableGeneratedW3CTraceId();

    @Override
    void setSyncableCapturedW3CTraceId(String syncableCapturedW3CTraceId);

    @Override
    String getSyncableCapturedW3CTraceId();

    @Override
    void setResponseContentType(String responseContentType);

    @Override
    String getResponseContentType();

    @Override
    void setResponseHeaders(String responseHeaders);

    @Override
    String getResponseHeaders();

    @Override
    void setResponseCode(int responseCode);

    @Override
    int getResponseCode();

    /**
     * Raw Map; this interface fixes no key or value types.
     */
    @Override
    Map getAttributes();

    @Override
    void setAttributes(Map attributes);

    @Override
    boolean getExecutedInBackground();

    @Override
    void setExecutedInBackground(boolean executedInBackground);

    @Override
    Long getExternalTraceId();

    @Override
    void setExternalTraceId(Long externalTraceId);

    @Override
    Long getExternalTraceStartTimestampMillis();

    @Override
    void setExternalTraceStartTimestampMillis(Long externalTraceStartTimestampMillis);

    @Override
    String getLatencySpansJsonString();

    @Override
    void setLatencySpansJsonString(String latencySpansJsonString);

    @Override
    boolean isValid();
}
