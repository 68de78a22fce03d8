/*
 * Hands out one ExternalWebViewConfigurationsProvider for the process: the Kotlin lazy delegate
 * runs ExternalConfigurationsProviderFactory on the first getter call and returns that same
 * adapter on later calls.
 */
package ai.belmetor.library.webview.di;

import ai.belmetor.library.webview.configurations.ExternalWebViewConfigurationsProvider;
import kotlin.Lazy;
import kotlin.LazyKt;


public final class ExternalWebViewServiceLocator {

    public static final ExternalWebViewServiceLocator INSTANCE = new ExternalWebViewServiceLocator();

    /**
     * LazyKt.lazy without a mode argument is synchronized, so concurrent first calls still build
     * only one adapter.
     */
    private static final Lazy externalWebViewConfigurationsProviderDelegate = LazyKt.lazy(ExternalConfigurationsProviderFactory.INSTANCE);

    private ExternalWebViewServiceLocator() {
    }

    public final ExternalWebViewConfigurationsProvider getExternalWebViewConfigurationsProvider() {
        return (ExternalWebViewConfigurationsProvider) externalWebViewConfigurationsProviderDelegate.getValue();
    }
}
