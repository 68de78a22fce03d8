/*
 * Static access point for the network-interception components: a listener provider, OkHttp and
 * gRPC delegate providers, the log receiver registry, the configuration provider, the log
 * dispatcher and the log processor. Each getter forwards to NetworkInterception. It keeps no state
 * of its own, so how these components are shared or created is decided in NetworkInterception. The
 * paired $annotations methods have empty bodies.
 */
package ai.belmetor.library.networkinterception;

import ai.belmetor.library.internal.servicelocator.Provider;
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogListener;
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider;
import ai.belmetor.library.networkinterception.delegate.NetworkInterceptorDelegate;
import ai.belmetor.library.networkinterception.dispatch.NetworkLogDispatcher;
import ai.belmetor.library.networkinterception.dispatch.NetworkLogReceiverRegistry;

import java.io.InputStream;

public final class NetworkInterceptionExternalServiceLocator {

    public static final NetworkInterceptionExternalServiceLocator INSTANCE =
            new NetworkInterceptionExternalServiceLocator();

    private NetworkInterceptionExternalServiceLocator() {}

    public static final Provider<NetworkLogListener> getManualSanitizerListenerProvider() {
        // Calls NetworkInterception statically, unlike the OkHttp, gRPC and processor getters,
        // which go through its INSTANCE.
        return NetworkInterception.createProvider();
    }

    public static void getManualSanitizerListenerProvider$annotations() {}

    public static final Provider<NetworkInterceptorDelegate<InputStream, InputStream>>
            getOkHttpDelegateProvider() {
        // The raw Provider cast lets the result be returned under the declared InputStream type
        // arguments. Generic types are erased, so no runtime check of those arguments happens
        // here.
        return (Provider) NetworkInterception.INSTANCE.createOkHttpProvider();
    }

    public static void getOkHttpDelegateProvider$annotations() {}

    public static final Provider<NetworkInterceptorDelegate<Object, Object>>
            getGrpcDelegateProvider() {
        return (Provider) NetworkInterception.INSTANCE.getGrpcProvider();
    }

    public static void getGrpcDelegateProvider$annotations() {}

    public static final NetworkLogReceiverRegistry getNetworkLogReceiverRegistry() {
        return NetworkInterception.getReceiverRegistry();
    }

    public static void getNetworkLogReceiverRegistry$annotations() {}

    public static final IBGNetworkInterceptionConfigurationProvider getConfigurationProvider() {
        return NetworkInterception.getConfigurationProvider();
    }

    public static void getConfigurationProvider$annotations() {}

    public static final NetworkLogDispatcher getNetworkLogDispatcher() {
        return NetworkInterception.getLogDispatcher();
    }

    public static void getNetworkLogDispatcher$annotations() {}

    public static final NetworkLogProcessor getNetworkLogProcessor() {
        return NetworkInterception.INSTANCE.getNetworkLogProcessor();
    }

    public static void getNetworkLogProcessor$annotations() {}
}
