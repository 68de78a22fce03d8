package ai.belmetor.library.networkinterception.urlconnection.delegate.validate;

import kotlin.TuplesKt;
import kotlin.Pair;
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider;
import ai.belmetor.library.networkinterception.delegate.validate.BodyValidator;
import ai.belmetor.library.util.BitFlags;

import java.util.Map;

/**
 * BodyValidator implementation to decide whether the UrlConnection response body is valid to be
 * captured. The wrapped validator is only used while the UrlConnection interceptor BE state has
 * flag 4 set; otherwise the response body isn't captured. The state is checked on each body
 * validation.
 */
public final class ValidateWhenV4Enabled implements BodyValidator {

    private final BodyValidator delegate;
    private final IBGNetworkInterceptionConfigurationProvider configProvider;

    /**
     * Flag 4 is read on every call, so a state change applies to the next validation. It is tested
     * independently of flag 2 in the same state, so the V2 and V4 checks can be on or off
     * separately.
     */
    private final boolean isEnabled() {
        return BitFlags.hasFlag(
                configProvider.getV2UrlConnectionInterceptorBEState(),
                4);
    }

    public ValidateWhenV4Enabled(
            BodyValidator delegate,
            IBGNetworkInterceptionConfigurationProvider configProvider) {
        this.delegate = delegate;
        this.configProvider = configProvider;
    }

    @Override
    public Pair validate(Map<String, String> headers, long responseTime, String body) {
        // While the flag is clear, the wrapped validator is never called. A null from it maps to
        // the same false/null result as the disabled case.
        BodyValidator validator = isEnabled() ? delegate : null;
        if (validator == null) {
            return TuplesKt.to(false, null);
        }
        Pair result = validator.validate(headers, responseTime, body);
        return result == null ? TuplesKt.to(false, null) : result;
    }
}
