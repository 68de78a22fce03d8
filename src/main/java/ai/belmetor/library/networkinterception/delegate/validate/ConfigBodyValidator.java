package ai.belmetor.library.networkinterception.delegate.validate;

import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider;
import ai.belmetor.library.networkinterception.util.HeaderExtKt;

import java.util.Map;

/**
 * The header validator with the default encoding rule: any encoding other than identity is not
 * captured, because the bytes seen by the interceptor are still encoded.
 */
public final class ConfigBodyValidator extends HeaderBodyValidator {

    public ConfigBodyValidator(IBGNetworkInterceptionConfigurationProvider configProvider) {
        super(configProvider);
    }

    @Override
    public boolean isContentEncodedNotGzipped(Map<String, String> headers) {
        return HeaderExtKt.lcIsContentEncoded(headers);
    }
}
