/*
 * Rebuilds each outgoing HttpRequest with three SDK headers added: the configured version string,
 * plus "android" for both the OS and platform keys. The method, endpoint, query params, body and
 * compress flag are carried over from the incoming request into a fresh Builder.
 */
package unnamed;

import java.util.Map;
import java.util.Objects;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SdkHeaderInterceptor implements RequestInterceptor {
    public static final Companion Companion = new Companion(null);
    public final String sdkVersion;

    /**
     * The version must be non-null; it is sent as given in the IBG-SDK-VERSION header of every
     * transformed request.
     */
    public SdkHeaderInterceptor(String sdkVersion) {
        Objects.requireNonNull(sdkVersion);
        this.sdkVersion = sdkVersion;
    }

    @Override
    public HttpRequest transform(HttpRequest httpRequest) {
        Objects.requireNonNull(httpRequest);
        // The three header values go into the map from lg4.c(), and the map from lg4.b is what
        // reaches the builder.
        Map headers = lg4.c();
        headers.put("IBG-SDK-VERSION", this.sdkVersion);
        headers.put("IBG-OS", "android");
        headers.put("IBG-PLATFORM", "android");
        Map builtHeaders = lg4.b(headers);
        return new HttpRequest.Builder()
                .setMethod(httpRequest.getMethod())
                .setEndpoint(httpRequest.getEndpoint())
                .setHeaders(builtHeaders)
                .setHeaders(httpRequest.getHeaders())
                .setQueryParams(httpRequest.getQueryParams())
                .setBody(httpRequest.getBody())
                .setContentType(httpRequest.isCompress())
                .build();
    }

    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
