/*
 * A mutable holder for a single network request, with one getter and setter pair per field and no
 * checks. String fields start as null, numbers as 0 and userModified as false.
 */
package ai.belmetor.library.model;

/**
 * A network request as kept with reports. Request and response headers are JSON object text.
 */
public class NetworkLog {

    /**
     * The date is stored exactly as the string it was set to and is not parsed.
     */
    private String date;
    private String method;
    private String url;
    private String request;
    private String requestHeaders;
    private String response;
    private String responseHeaders;
    /**
     * Stays 0 until set, so a 0 here can mean no response code was ever recorded.
     */
    private int responseCode;
    private long totalDuration;
    /**
     * Stays false until setUserModified is called.
     */
    private boolean userModified;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getRequestHeaders() {
        return requestHeaders;
    }

    public void setRequestHeaders(String requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(String responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public boolean isUserModified() {
        return userModified;
    }

    public void setUserModified(boolean userModified) {
        this.userModified = userModified;
    }
}
