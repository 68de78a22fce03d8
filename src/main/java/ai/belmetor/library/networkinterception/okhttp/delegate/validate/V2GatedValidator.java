/*
 * Wraps another body validator and calls it only while flag 2 is set in the OkHttp V2 interceptor
 * state. The flag is read from the configuration provider on every validate call, so a
 * configuration change takes effect without building a new validator.
 */
package ai.belmetor.library.networkinterception.okhttp.delegate.validate;

import kotlin.TuplesKt;
import kotlin.Pair;
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider;
import ai.belmetor.library.networkinterception.delegate.validate.BodyValidator;
import ai.belmetor.library.util.BitFlags;

import java.util.Map;

/**
 * a validator that delegates to the wrapped validator only while level 2 of the Okhttp v2 interceptor state is set
 */
public final class V2GatedValidator
        implements BodyValidator {

    private final BodyValidator wrappedValidator;

    private final IBGNetworkInterceptionConfigurationProvider configProvider;

    public V2GatedValidator(BodyValidator validator, IBGNetworkInterceptionConfigurationProvider provider) {
        wrappedValidator = validator;
        configProvider = provider;
    }

    /**
     * @return the status of the V2 interceptor
     */
    private boolean isV2Enabled() {
        return BitFlags.hasFlag(configProvider.getV2OkHttpInterceptorBEState(), 2);
    }

    @Override
    public Pair validate(Map<String, String> headers, long responseLength, String url) {
        BodyValidator mValidator = null;

        if (isV2Enabled()) {
            mValidator = wrappedValidator;
        }
        if (mValidator != null) {
            Pair result = mValidator.validate(headers, responseLength, url);
            if (result != null) return result;
        }
        // Reached both when the flag is off and when the wrapped validator returns null; either
        // way the caller gets the pair false and null.
        return TuplesKt.to(false, null);
    }
}
