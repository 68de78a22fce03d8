package ai.belmetor.library.networkinterception.okhttp.delegate.validate;

import kotlin.TuplesKt;
import kotlin.Pair;
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider;
import ai.belmetor.library.networkinterception.delegate.validate.HeaderBodyValidator;
import ai.belmetor.library.networkinterception.util.HeaderExtKt;
import ai.belmetor.library.util.BitFlags;

import java.util.Map;

/**
 * a validator to ignore encoded bodies for OkHttp interceptor level 4
 */
public final class ContentEncodingValidator extends HeaderBodyValidator {

    public ContentEncodingValidator(IBGNetworkInterceptionConfigurationProvider configProvider) {
        super(configProvider);
    }

    /**
     * determine if the body is encoded with something other than gzip
     *
     * @param headers the response headers
     * @return true or false
     */
    @Override
    public boolean isContentEncodedNotGzipped(Map<String, String> headers) {
        // Gives false when there is no content encoding or when it is gzip. Only other encodings
        // give true.
        return HeaderExtKt.lcIsContentEncoded(headers) && !HeaderExtKt.lcIsGZipped(headers);
    }

    /**
     * @return the status of the V4 interceptor
     */
    private boolean isV2Level4Enabled() {
        return BitFlags.hasFlag(getConfigProvider().getV2OkHttpInterceptorBEState(), 4);
    }

    @Override
    public Pair validate(Map<String, String> headers, long responseLength, String url) {
        // Gated on flag 4 only, independent of the flag 2 check in V2GatedValidator.
        if (isV2Level4Enabled()) {
            Pair result = super.validate(headers, responseLength, url);
            if (result != null) return result;
        }
        // Same fallback as when the flag is off or super returns null, so callers never get null.
        return TuplesKt.to(false, null);
    }
}
