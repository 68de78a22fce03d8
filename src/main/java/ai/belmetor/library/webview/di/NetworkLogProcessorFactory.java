/*
 * Lazy initializer that takes the network log processor from the network-interception module's
 * service locator; WebViewDependencies keeps the result, so the locator is asked only once.
 */
package ai.belmetor.library.webview.di;

import ai.belmetor.library.networkinterception.NetworkInterceptionExternalServiceLocator;
import ai.belmetor.library.networkinterception.NetworkLogProcessor;

import kotlin.jvm.internal.Lambda;
import unnamed.Action;

final class NetworkLogProcessorFactory extends Lambda<Object> implements Action {

    public static final NetworkLogProcessorFactory INSTANCE = new NetworkLogProcessorFactory();

    public NetworkLogProcessorFactory() {
        super(0);
    }

    @Override
    public final NetworkLogProcessor invoke() {
        return NetworkInterceptionExternalServiceLocator.getNetworkLogProcessor();
    }
}
