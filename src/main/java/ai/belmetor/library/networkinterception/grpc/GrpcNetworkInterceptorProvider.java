/*
 * Decides which interceptor delegate to supply for gRPC traffic. The decision asks the shared
 * configuration provider whether V2 interception is enabled for the state returned by
 * getV2GrpcInterceptorBEState. When it is enabled, the provider returns the URL-connection
 * delegate from NetworkInterception. When it is disabled, or when any step throws, it returns
 * null, and a failure is also reported and logged instead of reaching the caller.
 */
package ai.belmetor.library.networkinterception.grpc;

import ai.belmetor.library.core.InstabugCore;
import kotlin.Result;
import ai.belmetor.library.internal.servicelocator.Provider;
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider;
import ai.belmetor.library.networkinterception.NetworkInterception;
import ai.belmetor.library.networkinterception.delegate.NetworkInterceptorDelegate;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import kotlin.ResultKt;

public final class GrpcNetworkInterceptorProvider implements Provider<NetworkInterceptorDelegate> {

    /**
     * Both configuration calls run inside invoke's try block, so an exception thrown here becomes
     * a reported failure rather than a crash.
     */
    private boolean isV2Enabled() {
        IBGNetworkInterceptionConfigurationProvider configurationProvider =
                NetworkInterception.getConfigurationProvider();
        return configurationProvider.isV2InterceptorEnabled(
                configurationProvider.getV2GrpcInterceptorBEState());
    }

    @Override
    public NetworkInterceptorDelegate invoke() {
        NetworkInterceptorDelegate interceptor;
        Object result;
        try {
            // A disabled flag yields null directly. Only an enabled flag reaches the delegate
            // lookup.
            result = isV2Enabled() ? NetworkInterception.INSTANCE.getUrlConnectionDelegate() : null;
        } catch (Throwable throwable) {
            // Wraps the throwable in a Kotlin Result failure so the same check below can both
            // report it and pick the return value.
            result = ResultKt.createFailure(throwable);
        }
        Throwable exception = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (exception != null) {
            String mssg = GenericExtKt.constructErrorMessage(null, exception);
            InstabugCore.reportError(exception, mssg);
            BelmetorSDKLogger.e("BELMETOR-Core", mssg, exception);
        }
        // A failure maps to null, the same result the caller gets when the flag is off, so callers
        // cannot tell the two cases apart.
        interceptor = (NetworkInterceptorDelegate) ((result instanceof Result.Failure) ? null : result);
        return interceptor;
    }

}
