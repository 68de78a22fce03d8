package ai.belmetor.library.networkinterception.delegate.validate;

import java.util.Map;

import kotlin.Pair;

/**
 * Decides, before a body is read, whether it should be captured. The result pairs the decision
 * with an optional message; a rejected body with a message gets that message logged as its body.
 */
public interface BodyValidator {

    /**
     * @param headers       the request or response headers
     * @param contentLength the declared body length, or -1 when unknown
     * @param mimeType      the body MIME type, or null when it is not known (requests)
     */
    Pair<Boolean, String> validate(Map<String, String> headers, long contentLength, String mimeType);
}
