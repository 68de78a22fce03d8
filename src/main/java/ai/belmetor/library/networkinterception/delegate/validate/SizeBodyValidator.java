package ai.belmetor.library.networkinterception.delegate.validate;

import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;

/**
 * Accepts a body unless body logging is off or its declared length is over the configured
 * maximum; an oversized body is rejected with the size limit message.
 */
public final class SizeBodyValidator implements BodyValidator {

    private final IBGNetworkInterceptionConfigurationProvider configProvider;

    public SizeBodyValidator(IBGNetworkInterceptionConfigurationProvider configProvider) {
        this.configProvider = configProvider;
    }

    @Override
    public Pair<Boolean, String> validate(Map<String, String> headers, long contentLength, String mimeType) {
        if (!configProvider.getShouldCaptureNetworkBodyLogs()) {
            return TuplesKt.to(false, null);
        }
        long maxBytes = configProvider.getV2MaxAllowedBodySizeBytes();
        if (contentLength > maxBytes) {
            return TuplesKt.to(false, BodyTextConverter.sizeLimitMessage(maxBytes));
        }
        return TuplesKt.to(true, null);
    }
}
