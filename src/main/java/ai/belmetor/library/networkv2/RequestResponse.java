/*
 * Holds one request's outcome: status code, body and headers. The headers start as an empty map,
 * so a response whose headers were never set still gives a non-null map, while the body stays null
 * until it is set.
 */
package ai.belmetor.library.networkv2;

import java.util.HashMap;
import java.util.Map;

public class RequestResponse {
    private int responseCode;
    private Object responseBody;
    private Map<String, String> headers = new HashMap<>();

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public Object getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(Object responseBody) {
        this.responseBody = responseBody;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public String toString() {
        // A body that was never set prints as "null".
        return "Response code: " + responseCode + ", body: " + responseBody;
    }
}
