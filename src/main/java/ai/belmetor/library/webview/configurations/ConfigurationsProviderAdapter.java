/*
 * Exposes the monitoring flag of a WebViewMonitoringConfigurations through the
 * ExternalWebViewConfigurationsProvider interface, reading it from the wrapped object on every
 * call instead of keeping a copy.
 */
package ai.belmetor.library.webview.configurations;

public final class ConfigurationsProviderAdapter implements ExternalWebViewConfigurationsProvider {

    /**
     * In this program it is the shared WebViewConfigurations handed over by
     * ExternalConfigurationsProviderFactory.
     */
    private final WebViewMonitoringConfigurations monitoringConfigurations;

    public ConfigurationsProviderAdapter(WebViewMonitoringConfigurations monitoringConfigurations) {
        this.monitoringConfigurations = monitoringConfigurations;
    }

    @Override
    public boolean getWebViewMonitoringEnabled() {
        return monitoringConfigurations.getWebViewMonitoringEnabled();
    }
}
