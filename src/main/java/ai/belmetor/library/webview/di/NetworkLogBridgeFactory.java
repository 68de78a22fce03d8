/*
 * Lazy initializer for the network-log JS bridge. It fetches the forwarder and the JSON mapper
 * from WebViewDependencies, which builds each of them on first use, and combines them into a
 * NetworkLogJsInterfaceBridge. Because both come from lazy holders, the bridge shares them with
 * every other user of WebViewDependencies.
 */
package ai.belmetor.library.webview.di;

import ai.belmetor.library.webview.networking.NetworkLogDelegate;
import ai.belmetor.library.webview.networking.NetworkLogJsInterfaceBridge;
import ai.belmetor.library.webview.networking.NetworkLogJsonMapper;

import kotlin.jvm.internal.Lambda;
import unnamed.Action;

final class NetworkLogBridgeFactory extends Lambda<Object> implements Action {

    public static final NetworkLogBridgeFactory INSTANCE = new NetworkLogBridgeFactory();

    public NetworkLogBridgeFactory() {
        super(0);
    }

    @Override
    public final NetworkLogJsInterfaceBridge invoke() {
        // Goes through the static accessors because the matching getters on WebViewDependencies
        // are private; asking for the forwarder here also causes the processor to be fetched.
        final NetworkLogDelegate networkingInterceptor = WebViewDependencies.getNetworkingInterceptor(WebViewDependencies.INSTANCE);
        final NetworkLogJsonMapper networkingBridge = WebViewDependencies.getNetworkingBridge(WebViewDependencies.INSTANCE);
        return new NetworkLogJsInterfaceBridge(networkingInterceptor, networkingBridge);
    }
}
