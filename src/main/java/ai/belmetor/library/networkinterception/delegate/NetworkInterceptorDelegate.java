package ai.belmetor.library.networkinterception.delegate;

import ai.belmetor.library.networkinterception.model.NetworkLogModel;

import java.util.Map;

import unnamed.Diagnostics;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Common interface for network interceptor delegates
 *
 * This interface provides methods to process headers, request body, and response body
 * from various types of network requests and responses.
 *
 * @param <REQUEST> The type of the request object
 * @param <RESPONSE> The type of the response object
 */
public interface NetworkInterceptorDelegate<REQUEST, RESPONSE> {

    /**
     * Invalidates request headers
     *
     * @param headers The request headers
     * @param builder The network log model builder
     * @return The resulting headers
     */
    public abstract Map<String, String> invalidateRequestHeaders(Map<String, String> headers, NetworkLogModel.Builder builder);

    /**
     * Consumes the request body by wrapping the appropriate part of the request object
     *
     * @param headers The request headers
     * @param contentLength The content length of the request
     * @param extractObject Function to extract the part of the request object that contains the body
     * @param onConsumed Callback to be invoked when the body has been consumed
     * @return The wrapped body object, or null when the body is not captured
     */
    public abstract REQUEST consumeRequestBody(Map<String, String> headers, long contentLength, Function0 extractObject, Function2 onConsumed);

    /**
     * Consumes the response body by wrapping the appropriate part of the response object
     *
     * @param headers The response headers
     * @param contentLength The content length of the response
     * @param extractObject Function to extract the part of the response object that contains the body
     * @param onConsumed Callback to be invoked when the body has been consumed
     * @param mimeType The MIME type of the response
     * @return The wrapped body object, or null when the body is not captured
     */
    public abstract RESPONSE consumeResponseBody(Map<String, String> headers, long contentLength, Function0 extractObject, Function2 onConsumed, String mimeType);

    /**
     * Static helper that fills in default argument values for interface callers; only mimeType has
     * a default here.
     */
    abstract class NetworkInterceptorDelegateDefaults {
        // Default-argument bridge: bit 0x10 of the mask marks mimeType as omitted.
        public static Object consumeResponseBodyWithDefaults(NetworkInterceptorDelegate delegate, Map headers, long contentLength, Function0 extractObject, Function2 onConsumed, String mimeType, int defaultsMask, Object superCall) {
            // Only direct calls are handled; any non-null superCall ends in the diagnostic.
            if (superCall == null) {
                // Example: defaultsMask 16 forwards null even when a mimeType was passed; a mask
                // without that bit forwards mimeType unchanged.
                return delegate.consumeResponseBody(headers, contentLength, extractObject, onConsumed, (defaultsMask & 16) != 0 ? null : mimeType);
            }
            Diagnostics.unsupported("Super calls with default arguments not supported in this target, function: consumeResponseBody");
            // If the diagnostic call returns, the caller gets null, the same as "body not
            // captured".
            return null;
        }
    }
}
