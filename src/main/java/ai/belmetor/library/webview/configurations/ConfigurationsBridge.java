package ai.belmetor.library.webview.configurations;

/**
 * The WebView settings as the rest of the SDK feeds and queries them: the cached remote
 * configuration, the remote and SDK switches, and the app's own allowance.
 */
public interface ConfigurationsBridge {
    /**
     * Takes the cached remote configuration as a JSON string.
     */
    void onConfigurationChanged(String cachedObject);

    void setRemoteEnabled(boolean enabled);

    void setSdkEnabled(boolean enabled);

    void setWebViewsAllowed(boolean allowed);

    boolean isNetworkLogEnabled();

    boolean canRunUserSteps();
}
