/*
 * Supplies the network interceptor delegate on request, returning it only while the configuration
 * reports the V2 interceptor as enabled and null otherwise. invoke reads the configuration
 * provider from NetworkInterception. Any throwable raised while reading the flag or fetching the
 * delegate is wrapped as a failure value, reported with a built error message, logged and turned
 * into a null result, so callers never see an exception.
 */
package ai.belmetor.library.networkinterception.urlconnection.delegate;

import ai.belmetor.library.core.InstabugCore;
import kotlin.Result;
import ai.belmetor.library.internal.servicelocator.Provider;
import ai.belmetor.library.networkinterception.NetworkInterception;
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider;
import ai.belmetor.library.networkinterception.delegate.NetworkInterceptorDelegate;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import unnamed.ResultFailure;

/**
 * Provide the {@link NetworkInterceptorDelegate} instance of the OkHttp Interceptor that is
 * provided by [NetworkInterception], only when the V2 interceptor is enabled.
 *
 * @see NetworkInterception
 */
public final class NetworkInterceptorDelegateProvider implements Provider<NetworkInterceptorDelegate> {

    private final boolean isV2InterceptorEnabled() {
        final IBGNetworkInterceptionConfigurationProvider configProvider =
                NetworkInterception.getConfigurationProvider();
        // The backend state is read first and handed back to the same provider, which decides from
        // it whether V2 is on.
        return configProvider.isV2InterceptorEnabled(
                configProvider.getV2UrlConnectionInterceptorBEState());
    }

    @Override
    public NetworkInterceptorDelegate invoke() {
        Object result;
        try {
            // The delegate is taken from the statically available NetworkInterception
            // only while the V2 interceptor is enabled.
            result = isV2InterceptorEnabled()
                            ? NetworkInterception.INSTANCE.getOkHttpInterceptorDelegate()
                            : null;
        } catch (Throwable e) {
            result = ResultFailure.createFailure(e);
        }
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            String message = GenericExtKt.constructErrorMessage(null, error);
            InstabugCore.reportError(error, message);
            BelmetorSDKLogger.e("BELMETOR-Core", message, error);
        }
        // A disabled interceptor leaves result null, which is not a failure, so nothing is
        // reported and null is returned as well.
        return (NetworkInterceptorDelegate) (!(result instanceof Result.Failure) ? result : null);
    }
}
