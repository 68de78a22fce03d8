/*
 * Singleton switch that turns WebView monitoring on or off. setEnabled first stores the flag on
 * the shared configurations bridge from WebViewDependencies, then posts a core SDK event so other
 * parts can react, and logs a warning only when monitoring is being turned off.
 */
package ai.belmetor.library.webview.configurations;

import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.webview.di.WebViewDependencies;

public final class WebViewMonitoring {

    public static final WebViewMonitoring INSTANCE = new WebViewMonitoring();

    private final WebViewMonitoringConfigurations getConfigurations() {
        return WebViewDependencies.INSTANCE.getConfigurations();
    }

    private final void applyEnabled(boolean enabled) {
        WebViewDependencies.INSTANCE.getConfigurationsBridge().setWebViewsAllowed(enabled);
    }

    private WebViewMonitoring() {
    }

    public final void setEnabled(boolean enabled) {
        // The flag is stored before the event is posted because the posted event is a shared
        // instance carrying no value, so anything reacting to it must read the new state from the
        // configurations.
        applyEnabled(enabled);
        IBGCoreEventPublisher.post(IBGSdkCoreEvent.WebViewMonitoringState.INSTANCE);
        if (enabled) {
            return;
        }
        BelmetorSDKLogger.w("Belmetor-WebView", "WebView monitoring disabled. All WebView features are now off.");
    }
}
