/*
 * Lazy initializer used by ExternalWebViewServiceLocator: on its single run it wraps the shared
 * monitoring configurations from WebViewDependencies in a ConfigurationsProviderAdapter.
 */
package ai.belmetor.library.webview.di;

import ai.belmetor.library.webview.configurations.ConfigurationsProviderAdapter;

import kotlin.jvm.internal.Lambda;
import unnamed.Action;

final class ExternalConfigurationsProviderFactory extends Lambda<Object> implements Action {

    public static final ExternalConfigurationsProviderFactory INSTANCE = new ExternalConfigurationsProviderFactory();

    public ExternalConfigurationsProviderFactory() {
        super(0);
    }

    @Override
    public final ConfigurationsProviderAdapter invoke() {
        return new ConfigurationsProviderAdapter(WebViewDependencies.INSTANCE.getConfigurations());
    }
}
