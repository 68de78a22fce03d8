/*
 * Returns a rebuilt copy of each request that carries a fixed set of IBG-prefixed headers read
 * from the EnvelopeContext. These are the app token, app and SDK versions, OS and OS version, raw
 * session ID, launch ID, the app variant when there is one, and the platform value "android". The
 * original method, endpoint, query parameters, body and compress flag are copied into the new
 * request unchanged.
 */
package unnamed;

import java.util.Map;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Interceptor that adds the SDK headers to a request.
 */
public final class HeaderInterceptor implements Transformer {
    
    public static final Companion companion = new Companion(null);
    public final EnvelopeContext appInfo;

    public HeaderInterceptor(EnvelopeContext envelopeCtx) {
        this.appInfo = envelopeCtx;
    }

    @Override
    public HttpRequest transform(HttpRequest request) {
        Map<String, String> headers = lg4.c();
        headers.put("IBG-APP-TOKEN", this.appInfo.getAppToken());
        headers.put("IBG-APP-VERSION", this.appInfo.getAppVersion());
        headers.put("IBG-SDK-VERSION", this.appInfo.getSdkVersion());
        headers.put("IBG-OS", this.appInfo.getOs());
        headers.put("IBG-OS-VERSION", this.appInfo.getOsVersion());
        headers.put("IBG-RAW-SESSION-ID", this.appInfo.getRawSessionId());
        headers.put("IBG-LAUNCH-ID", this.appInfo.getLaunchId());
        String appVariant = this.appInfo.getAppVariant();
        // With no variant, the IBG-APP-VARIANT key is left out of the map rather than put with a
        // null value.
        if (appVariant != null) {
            headers.put("IBG-APP-VARIANT", appVariant);
        }
        headers.put("IBG-PLATFORM", "android");
        Map<String, String> builtHeaders = lg4.b(headers);
        // The builder gets the built IBG headers first and the request's own headers second. Which
        // value survives when both have the same name therefore depends on how headers() combines
        // repeated calls.
        return new HttpRequest.Builder().method(request.getMethod()).endpoint(request.getEndpoint()).headers(builtHeaders).headers(request.getHeaders()).queryParams(request.getQueryParams()).body(request.getBody()).compress(request.isCompress()).build();
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
