package ai.belmetor.library.webview.dispatch.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

//Utility class that directs calls to the original WebView implementations.
public class WebViewDelegator {
    private WebViewDelegator() {
    }

    /**
     * Each method forwards to the matching WebView call unchanged, with no enable check, wrapping
     * or dispatch. The belmetor helpers call these last, so the real load or client change still
     * happens.
     */
    public static void setWebViewClient(WebView $this$setWebViewClient, WebViewClient client) {
        $this$setWebViewClient.setWebViewClient(client);
    }

    public static void loadUrl(WebView $this$loadUrl, String url) {
        $this$loadUrl.loadUrl(url);
    }

    public static void loadUrlWithHeaders(WebView $this$loadUrlWithHeaders, String url, Map headers) {
        $this$loadUrlWithHeaders.loadUrl(url, headers);
    }

    public static void postUrl(WebView $this$postUrl, String url, byte[] postData) {
        $this$postUrl.postUrl(url, postData);
    }

    public static void loadData(WebView $this$loadData, String data, String mimeType, String encoding) {
        $this$loadData.loadData(data, mimeType, encoding);
    }

    public static void loadDataWithBaseUrl(WebView $this$loadDataWithBaseUrl, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        $this$loadDataWithBaseUrl.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
