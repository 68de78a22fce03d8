package unnamed;

import org.json.JSONObject;

public interface JsonRequestHandler {
    /**
     * Receives the request ID, its JSON parameters, its source and a sink.
     */
    public Object handle(String requestID, JSONObject params, RequestSource source, yt2 sink);
}
