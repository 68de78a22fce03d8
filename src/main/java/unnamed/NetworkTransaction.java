/*
 * Mutable record of one network request and its outcome: method, URL, headers, bodies with their
 * sizes, content types, response and client error codes, error messages, timing, session, carrier
 * and radio, free-form attributes and several trace identifiers. Every property has a getter
 * paired with a setter, except validity, which is read-only here. Headers are held as single
 * strings and latency spans as one JSON string, while attributes use a Map. Properties typed Long,
 * Boolean or String can hold null, unlike the primitive id, sizes, codes and duration.
 */
package unnamed;

import java.util.Map;

public interface NetworkTransaction {
    public Map getAttributes();

    public String getCarrier();

    public int getClientErrorCode();

    public String getErrorMessage();

    /**
     * A primitive boolean, so it is never null, unlike isW3CTraceIdCaptured.
     */
    public boolean getExecutedInBackground();

    /**
     * External trace fields are boxed Long, so they may be null, unlike getId.
     */
    public Long getExternalTraceId();

    public Long getExternalTraceStartTimestampMillis();

    public String getFullyGeneratedW3CTraceId();

    public Long getGeneratedW3CPid();

    public Long getGeneratedW3CTimestampSeconds();

    public String getGraphQlQueryName();

    public String getGrpcMethodName();

    public long getId();

    public String getLatencySpansJsonString();

    public String getMethod();

    public String getRadio();

    public String getRequestBody();

    public long getRequestBodySize();

    public String getRequestContentType();

    public String getRequestHeaders();

    public String getResponseBody();

    public long getResponseBodySize();

    public int getResponseCode();

    public String getResponseContentType();

    public String getResponseHeaders();

    public String getServerSideErrorMessage();

    public String getSessionId();

    public Long getStartTime();

    public String getSyncableCapturedW3CTraceId();

    public String getSyncableGeneratedW3CTraceId();

    public long getTotalDuration();

    public String getUrl();

    public boolean isModified();

    /**
     * No setter exists for validity, so it is whatever the implementation reports.
     */
    public boolean isValid();

    public Boolean isW3CTraceIdCaptured();

    /**
     * Attributes are exchanged as a raw Map with no key or value types fixed here.
     */
    public void setAttributes(Map attributes);

    public void setCarrier(String carrier);

    public void setClientErrorCode(int clientErrorCode);

    public void setErrorMessage(String errorMessage);

    public void setExecutedInBackground(boolean executedInBackground);

    public void setExternalTraceId(Long externalTraceId);

    public void setExternalTraceStartTimestampMillis(Long timestampMillis);

    public void setFullyGeneratedW3CTraceId(String traceId);

    public void setGeneratedW3CPid(Long pid);

    public void setGeneratedW3CTimestampSeconds(Long timestampSeconds);

    public void setGraphQlQueryName(String queryName);

    public void setGrpcMethodName(String methodName);

    public void setId(long id);

    public void setLatencySpansJsonString(String latencySpansJson);

    public void setMethod(String method);

    public void setModified(boolean modified);

    public void setRadio(String radio);

    public void setRequestBody(String requestBody);

    public void setRequestBodySize(long requestBodySize);

    public void setRequestContentType(String requestContentType);

    public void setRequestHeaders(String requestHeaders);

    public void setResponseBody(String responseBody);

    public void setResponseBodySize(long responseBodySize);

    public void setResponseCode(int responseCode);

    public void setResponseContentType(String responseContentType);

    public void setResponseHeaders(String responseHeaders);

    public void setServerSideErrorMessage(String serverSideErrorMessage);

    public void setSessionId(String sessionId);

    public void setStartTime(Long startTime);

    public void setSyncableCapturedW3CTraceId(String traceId);

    public void setSyncableGeneratedW3CTraceId(String traceId);

    public void setTotalDuration(long totalDuration);

    public void setUrl(String url);

    public void setW3CTraceIdCaptured(Boolean captured);
}
