/*
 * Contract for answering one JSON request, given its ID, parameters, source and sink.
 */
package unnamed;

import org.json.JSONObject;
import kotlin.jvm.functions.Function1;

public interface JsonRequestHandler {
    public Object handle(String requestID, JSONObject params, RequestSource source, Function1 sink);
}
