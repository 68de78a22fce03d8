/*
 * Gives the service locator the OkHttp interceptor delegate. invoke first checks the V2 switch
 * from the configuration provider and only then asks NetworkInterception for its delegate. A
 * throwable from either step is reported, logged under the core tag and turned into a null result
 * instead of propagating.
 */
package ai.belmetor.library.networkinterception.okhttp.delegate;

import ai.belmetor.library.core.InstabugCore;
import kotlin.Result;
import ai.belmetor.library.internal.servicelocator.Provider;
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider;
import ai.belmetor.library.networkinterception.NetworkInterception;
import ai.belmetor.library.networkinterception.delegate.NetworkInterceptorDelegate;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import kotlin.ResultKt;

/**
 * The service locator provider for the ok http interceptor delegate
 * It returns null when the V2 interceptor is disabled or the lookup fails
 */
public final class OkHttpDelegateProvider implements Provider<NetworkInterceptorDelegate> {

    private boolean isV2Enabled() {
        IBGNetworkInterceptionConfigurationProvider provider = NetworkInterception.getConfigurationProvider();
        // The provider's backend state for the OkHttp interceptor is passed back into the same
        // provider, which decides from it whether V2 is on.
        return provider.isV2InterceptorEnabled(provider.getV2OkHttpInterceptorBEState());
    }

    @Override
    public NetworkInterceptorDelegate invoke() {
        Object result;
        try {
            result = isV2Enabled() ? NetworkInterception.INSTANCE.getInterceptorDelegate() : null;
        } catch (Throwable throwable) {
            // Wrapping the throwable as a Result failure lets the code below handle a failed
            // lookup and a successful one through a single value.
            result = ResultKt.createFailure(throwable);
        }
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            String errorMessage = GenericExtKt.constructErrorMessage(null, error);
            InstabugCore.reportError(error, errorMessage);
            BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, error);
        }
        // A failure value is never cast or returned; callers get the delegate, or null when V2 is
        // off or the lookup threw.
        return (NetworkInterceptorDelegate) (!(result instanceof Result.Failure) ? result : null);
    }
}
