package ai.belmetor.library.networkinterception.urlconnection.delegate.validate;

import kotlin.TuplesKt;
import kotlin.Pair;
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider;
import ai.belmetor.library.networkinterception.delegate.validate.BodyValidator;
import ai.belmetor.library.util.BitFlags;

import java.util.Map;

/**
 * BodyValidator implementation to decide whether the response body is valid to be captured. The
 * wrapped validator is only used while the UrlConnection interceptor BE state has flag 2 set;
 * otherwise the response body isn't captured. The state is checked on each body validation.
 */
public final class ValidateWhenV2Enabled implements BodyValidator {

    private final BodyValidator delegate;
    private final IBGNetworkInterceptionConfigurationProvider configProvider;

    /**
     * Flag 2 of the BE state is read on every call, so a state change applies to the next
     * validation without rebuilding this validator. It is tested independently of flag 4, which
     * ValidateWhenV4Enabled checks on the same state.
     */
    private final boolean isEnabled() {
        return BitFlags.hasFlag(
                configProvider.getV2UrlConnectionInterceptorBEState(),
                2);
    }

    public ValidateWhenV2Enabled(
            BodyValidator delegate,
            IBGNetworkInterceptionConfigurationProvider configProvider) {
        this.delegate = delegate;
        this.configProvider = configProvider;
    }

    @Override
    public Pair validate(Map<String, String> headers, long responseTime, String body) {
        // A disabled flag and a null result from the wrapped validator both produce the same
        // false/null result.
        BodyValidator validator = isEnabled() ? delegate : null;
        if (validator == null) {
            return TuplesKt.to(false, null);
        }
        Pair result = validator.validate(headers, responseTime, body);
        return result == null ? TuplesKt.to(false, null) : result;
    }
}
