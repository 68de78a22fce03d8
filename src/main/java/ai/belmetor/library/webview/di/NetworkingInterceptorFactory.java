/*
 * Lazy initializer for the network log forwarder: it wraps the processor held by
 * WebViewDependencies, so the processor lookup runs first and each object is created once.
 */
package ai.belmetor.library.webview.di;

import ai.belmetor.library.webview.networking.NetworkLogForwarder;

import kotlin.jvm.internal.Lambda;
import unnamed.Action;

final class NetworkingInterceptorFactory extends Lambda<Object> implements Action {

    public static final NetworkingInterceptorFactory INSTANCE = new NetworkingInterceptorFactory();

    public NetworkingInterceptorFactory() {
        super(0);
    }

    @Override
    public final NetworkLogForwarder invoke() {
        return new NetworkLogForwarder(WebViewDependencies.getNetworkLogProcessor(WebViewDependencies.INSTANCE));
    }
}
