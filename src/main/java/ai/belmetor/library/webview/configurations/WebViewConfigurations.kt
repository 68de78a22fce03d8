/*
 * Holds the WebView feature flags. Three availability flags are persisted through core preferences
 * and updated from the "webviews" section of a cached JSON configuration, and three switches that
 * callers set are kept only in memory. Each public check combines one persisted flag with one
 * switch. A missing section or a parse failure resets all three persisted flags to true.
 */
package ai.belmetor.library.webview.configurations

import ai.belmetor.library.internal.sharedpreferences.corePref
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.webview.WebViewPrefs
import org.json.JSONObject

internal class WebViewConfigurations : ConfigurationsBridge, WebViewMonitoringConfigurations {
    private var webViewsAvailable by corePref(WebViewPrefs.webViewsAvailableSpec())
    private var userStepsAvailable by corePref(WebViewPrefs.userStepsAvailableSpec())
    private var networkLogAvailable by corePref(WebViewPrefs.networkLogAvailableSpec())

    /**
     * WebViews are allowed by default, while the remote and SDK switches stay off until set.
     */
    private var webViewsAllowed: Boolean = true

    private var remoteEnabled: Boolean = false
    private var sdkEnabled: Boolean = false

    override fun onConfigurationChanged(cachedObject: String) {
        runCatching {
            // optJSONObject returns null when the key is absent or is not an object, and that case
            // falls through to the reset.
            val webViewsConfigs = JSONObject(cachedObject).optJSONObject("webviews")
            if (webViewsConfigs != null) {
                webViewsConfigs.apply {
                    // Each missing key defaults to true; for example
                    // {"webviews":{"usersteps":false}} leaves WebViews and network logs on and
                    // turns only user steps off.
                    updateWebViewsAvailable(optBoolean("enabled", true))
                    updateUserStepsAvailable(optBoolean("usersteps", true))
                    updateNetworkLogAvailable(optBoolean("network_logs", true))
                }
            } else {
                resetValues()
            }
        }.onFailure {
            resetValues()
        }.runOrLogAndReport(
            "Something Went Wrong While Handling WebViews Configurations Change",
        )
    }

    override fun setRemoteEnabled(boolean: Boolean) {
        this.remoteEnabled = boolean
    }

    override fun setSdkEnabled(boolean: Boolean) {
        this.sdkEnabled = boolean
    }

    override fun setWebViewsAllowed(boolean: Boolean) {
        this.webViewsAllowed = boolean
    }

    /**
     * Network logging depends on the SDK switch, while user steps depend on the remote switch.
     */
    override fun isNetworkLogEnabled() = isSdkEnabled() && isNetworkLogAvailable()

    override fun canRunUserSteps(): Boolean = isRemoteEnabled() && isUserStepsAvailable()

    fun isRemoteEnabled(): Boolean = remoteEnabled

    fun isSdkEnabled(): Boolean = sdkEnabled

    fun isNetworkLogAvailable(): Boolean = networkLogAvailable

    fun isUserStepsAvailable(): Boolean = userStepsAvailable

    fun isWebViewsAvailable(): Boolean = webViewsAvailable

    override fun getWebViewMonitoringEnabled(): Boolean = isWebViewsAvailable() && isWebViewsAllowed()

    fun isWebViewsAllowed(): Boolean = webViewsAllowed

    private fun updateNetworkLogAvailable(boolean: Boolean) {
        networkLogAvailable = boolean
    }

    private fun updateUserStepsAvailable(boolean: Boolean) {
        userStepsAvailable = boolean
    }

    private fun updateWebViewsAvailable(boolean: Boolean) {
        webViewsAvailable = boolean
    }

    private fun resetValues() {
        updateWebViewsAvailable(true)
        updateUserStepsAvailable(true)
        updateNetworkLogAvailable(true)
    }
}
