/*
 * Process-wide holder for the WebView module's collaborators. Seven Kotlin lazy delegates each
 * build one shared object on first request through the factory classes in this package and return
 * that object afterwards. The network-log bridge pulls in the forwarder, which pulls in the
 * processor, together with the JSON mapper. A single WebViewConfigurations instance is returned
 * both as ConfigurationsBridge, where WebViewMonitoring writes the allowed flag, and as
 * WebViewMonitoringConfigurations, which the external provider reads. The two create methods,
 * unlike the getters, build a new listener on each call.
 */
package ai.belmetor.library.webview.di;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.networkinterception.NetworkLogProcessor;
import ai.belmetor.library.registry.Registry;
import ai.belmetor.library.tracking.UserStepsTracker;
import ai.belmetor.library.util.threading.OrderedExecutorService;
import ai.belmetor.library.util.threading.PoolProvider;
import ai.belmetor.library.webview.configurations.ConfigurationsBridge;
import ai.belmetor.library.webview.configurations.WebViewMonitoringConfigurations;
import ai.belmetor.library.webview.configurations.WebViewConfigurations;
import ai.belmetor.library.webview.interactions.UserInteractionsJSInterface;
import ai.belmetor.library.webview.interactions.UserInteractionsListener;
import ai.belmetor.library.webview.networking.NetworkLogDelegate;
import ai.belmetor.library.webview.networking.NetworkLogJsInterfaceBridge;
import ai.belmetor.library.webview.networking.NetworkLogJsonMapper;
import ai.belmetor.library.webview.networking.NetworkLogWebViewListener;

import java.util.Objects;
import java.util.concurrent.Executor;
import kotlin.Lazy;
import kotlin.LazyKt;


public final class WebViewDependencies {

    public static final WebViewDependencies INSTANCE = new WebViewDependencies();

    /**
     * Class loading only creates the empty Lazy holders; no factory runs until its getter is first
     * called, and LazyKt.lazy without a mode synchronizes that first run.
     */
    private static final Lazy orderedExecutorDelegate = LazyKt.lazy(OrderedExecutorFactory.INSTANCE);
    private static final Lazy configurationsDelegate = LazyKt.lazy(WebViewConfigurationsFactory.INSTANCE);
    private static final Lazy registryDelegate = LazyKt.lazy(RegistryFactory.INSTANCE);
    private static final Lazy networkingDelegate = LazyKt.lazy(NetworkingBridgeFactory.INSTANCE);
    private static final Lazy networkLogProcessorDelegate = LazyKt.lazy(NetworkLogProcessorFactory.INSTANCE);
    private static final Lazy networkingInterceptorDelegate = LazyKt.lazy(NetworkingInterceptorFactory.INSTANCE);
    private static final Lazy networkLogBridgeDelegate = LazyKt.lazy(NetworkLogBridgeFactory.INSTANCE);

    private WebViewDependencies() {
    }

    private final NetworkLogJsonMapper networkingBridge() {
        return (NetworkLogJsonMapper) networkingDelegate.getValue();
    }

    private final NetworkLogDelegate networkingInterceptor() {
        return (NetworkLogDelegate) networkingInterceptorDelegate.getValue();
    }

    private final NetworkLogProcessor networkLogProcessor() {
        return (NetworkLogProcessor) networkLogProcessorDelegate.getValue();
    }

    /**
     * Built fresh on every call, not cached; requireNonNull throws NullPointerException if no user
     * steps tracker instance is available.
     */
    private final UserInteractionsJSInterface createInteractionsJsInterface() {
        return new UserInteractionsJSInterface(CoreServiceLocator.getReproStepsProxy(), Objects.requireNonNull(UserStepsTracker.getInstance()), CurrentViewProvider.INSTANCE);
    }

    private final WebViewConfigurations configurationsInstance() {
        return (WebViewConfigurations) configurationsDelegate.getValue();
    }

    /**
     * Returns the keyed KeyBoundExecutor wrapper, whereas getOrderedExecutor returns the pool's
     * ordered executor itself without the key.
     */
    public final Executor getExecutor() {
        return (Executor) orderedExecutorDelegate.getValue();
    }

    public final NetworkLogJsInterfaceBridge getNetworkLogBridge() {
        return (NetworkLogJsInterfaceBridge) networkLogBridgeDelegate.getValue();
    }

    /**
     * Static accessors that take the holder explicitly; the factory classes call them with
     * INSTANCE to reach the private lazy getters, which also triggers creation of those objects.
     */
    public static final NetworkLogDelegate getNetworkingInterceptor(WebViewDependencies dependencies) {
        return dependencies.networkingInterceptor();
    }

    public static final NetworkLogJsonMapper getNetworkingBridge(WebViewDependencies dependencies) {
        return dependencies.networkingBridge();
    }

    /**
     * Each call yields a new NetworkLogWebViewListener, but all of them share the one lazily built
     * bridge and run on the pool's main executor, which must not be null.
     */
    public final NetworkLogWebViewListener createNetworkingExecutor() {
        NetworkLogJsInterfaceBridge networkLogBridge = getNetworkLogBridge();
        Executor mainExecutor = Objects.requireNonNull(PoolProvider.getInstance().getMainExecutor());
        // The two-argument constructor leaves the bridge name at its default value
        return new NetworkLogWebViewListener(networkLogBridge, mainExecutor);
    }

    /**
     * Same object as getConfigurations returns; only the interface type differs.
     */
    public final ConfigurationsBridge getConfigurationsBridge() {
        return configurationsInstance();
    }

    public final OrderedExecutorService getOrderedExecutor() {
        return PoolProvider.getInstance().getOrderedExecutor();
    }

    public final Registry getRegistry() {
        return (Registry) registryDelegate.getValue();
    }

    /**
     * Same accessor pattern as above, used by NetworkingInterceptorFactory to obtain the
     * processor.
     */
    public static final NetworkLogProcessor getNetworkLogProcessor(WebViewDependencies dependencies) {
        return dependencies.networkLogProcessor();
    }

    public final WebViewMonitoringConfigurations getConfigurations() {
        return configurationsInstance();
    }

    /**
     * Builds a new UserInteractionsListener and a new JS interface on each call; the listener runs
     * on the main executor and is given the name UserStepsTracker.
     */
    public final UserInteractionsListener createUserStepsTracker() {
        UserInteractionsJSInterface interactionsJsInterface = createInteractionsJsInterface();
        Executor mainExecutor = PoolProvider.getInstance().getMainExecutor();

        return new UserInteractionsListener(interactionsJsInterface, Objects.requireNonNull(mainExecutor), "UserStepsTracker");
    }
}
