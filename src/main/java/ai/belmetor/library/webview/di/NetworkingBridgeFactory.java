/*
 * Lazy initializer that creates the one NetworkLogJsonMapper held by WebViewDependencies and
 * shared with the network-log bridge.
 */
package ai.belmetor.library.webview.di;

import ai.belmetor.library.webview.networking.NetworkLogJsonMapper;

import kotlin.jvm.internal.Lambda;
import unnamed.Action;

final class NetworkingBridgeFactory extends Lambda<Object> implements Action {

    public static final NetworkingBridgeFactory INSTANCE = new NetworkingBridgeFactory();

    public NetworkingBridgeFactory() {
        super(0);
    }

    @Override
    public final NetworkLogJsonMapper invoke() {
        return new NetworkLogJsonMapper();
    }
}
