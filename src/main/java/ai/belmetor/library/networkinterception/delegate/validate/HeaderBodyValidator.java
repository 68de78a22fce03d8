package ai.belmetor.library.networkinterception.delegate.validate;

import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider;
import ai.belmetor.library.networkinterception.util.HeaderExtKt;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;

/**
 * Validates a body from its headers: bodies are not captured when body logging is off, for
 * streams, file downloads and multipart bodies, for encodings the SDK cannot read, and when the
 * declared length is over the configured maximum.
 */
public abstract class HeaderBodyValidator implements BodyValidator {

    private final IBGNetworkInterceptionConfigurationProvider configProvider;

    private final SizeBodyValidator sizeValidator;

    public HeaderBodyValidator(IBGNetworkInterceptionConfigurationProvider configProvider) {
        this.configProvider = configProvider;
        this.sizeValidator = new SizeBodyValidator(configProvider);
    }

    public final IBGNetworkInterceptionConfigurationProvider getConfigProvider() {
        return configProvider;
    }

    /**
     * @param headers headers with lowercase keys
     * @return true when the body is encoded in a way that cannot be read as text
     */
    public abstract boolean isContentEncodedNotGzipped(Map<String, String> headers);

    @Override
    public Pair<Boolean, String> validate(Map<String, String> headers, long contentLength, String mimeType) {
        if (!configProvider.getShouldCaptureNetworkBodyLogs()) {
            return TuplesKt.to(false, null);
        }
        Map<String, String> lcHeaders = headers != null ? HeaderExtKt.toLowerCaseKeys(headers) : java.util.Collections.<String, String>emptyMap();
        if (HeaderExtKt.lcIsEventStream(lcHeaders)
                || HeaderExtKt.lcIsFileDownload(lcHeaders)
                || HeaderExtKt.lcIsMultiPart(lcHeaders)
                || isContentEncodedNotGzipped(lcHeaders)) {
            return TuplesKt.to(false, null);
        }
        return sizeValidator.validate(headers, contentLength, mimeType);
    }
}
