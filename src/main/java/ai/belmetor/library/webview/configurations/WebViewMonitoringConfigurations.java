package ai.belmetor.library.webview.configurations;

/**
 * Whether WebViews are monitored at all.
 */
public interface WebViewMonitoringConfigurations {
    boolean getWebViewMonitoringEnabled();
}
