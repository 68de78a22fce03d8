package ai.belmetor.library.webview;

import kotlin.Pair;

/**
 * Keys and defaults of the WebView flags kept in the core preferences; each flag is available
 * until the remote configuration says otherwise.
 */
public final class WebViewPrefs {
    private WebViewPrefs() {
    }

    public static Pair<String, Boolean> webViewsAvailableSpec() {
        return new Pair<>("ibg_webviews_available", true);
    }

    public static Pair<String, Boolean> userStepsAvailableSpec() {
        return new Pair<>("ibg_webviews_user_steps_available", true);
    }

    public static Pair<String, Boolean> networkLogAvailableSpec() {
        return new Pair<>("ibg_webviews_network_log_available", true);
    }
}
