/*
 * Provides the same load helpers as BelmetorRNWebViewKtxKt but without failure handling: if
 * finding the client or dispatching throws, the exception propagates and the real WebView call
 * after it does not run. Each helper first makes sure a BelmetorWebViewClient is installed,
 * dispatches the load through it, and then calls WebViewDelegator. belmetorSetWebViewClient keeps
 * a single wrapper per view by swapping the wrapper's delegate instead of wrapping again.
 */
package ai.belmetor.library.webview.dispatch.util;

import ai.belmetor.library.webview.dispatch.BelmetorWebViewClient;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

public final class BelmetorWebViewKtxKt {

    /**
     * The dispatch comes before the real loadUrl, so the wrapper is in place when the load starts.
     */
    public static final void belmetorLoadUrl(WebView $this$belmetorLoadUrl, String url, Map<String, String> headers) {
        if (isEnabled()) {
            BelmetorWebViewClient client = obtainBelmetorClient($this$belmetorLoadUrl);
            client.dispatchLoadUrlWithHeaders($this$belmetorLoadUrl, url, headers);
        }

        WebViewDelegator.loadUrlWithHeaders($this$belmetorLoadUrl, url, headers);
    }

    /**
     * Returns a constant true, so every helper here dispatches before calling the real method.
     */
    private static final boolean isEnabled() {
        return true;
    }

    /**
     * Same reuse-or-wrap rule as the RN helper: an installed BelmetorWebViewClient is reused;
     * otherwise the current client is wrapped and set on the view.
     */
    private static final BelmetorWebViewClient obtainBelmetorClient(WebView $this$obtainBelmetorClient) {
        WebViewClient currentClient = $this$obtainBelmetorClient.getWebViewClient();
        if (!(currentClient instanceof BelmetorWebViewClient)) {
            BelmetorWebViewClient belmetorClient = new BelmetorWebViewClient(currentClient);
            $this$obtainBelmetorClient.setWebViewClient(belmetorClient);
            return belmetorClient;
        } else {
            return (BelmetorWebViewClient) currentClient;
        }
    }

    public static final void belmetorLoadData(WebView $this$belmetorLoadData, String data, String mimeType, String encoding) {
        if (isEnabled()) {
            BelmetorWebViewClient belmetorClient = obtainBelmetorClient($this$belmetorLoadData);
            belmetorClient.dispatchLoadData($this$belmetorLoadData, data, mimeType, encoding);
        }
        WebViewDelegator.loadData($this$belmetorLoadData, data, mimeType, encoding);
    }

    /**
     * historyUrl is left out of the dispatch and reaches only the real loadDataWithBaseURL.
     */
    public static final void belmetorLoadDataWithBaseURL(WebView $this$belmetorLoadDataWithBaseURL, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (isEnabled()) {
            BelmetorWebViewClient belmetorClient = obtainBelmetorClient($this$belmetorLoadDataWithBaseURL);
            belmetorClient.dispatchLoadDataWithBaseUrl($this$belmetorLoadDataWithBaseURL, baseUrl, data, mimeType, encoding);
        }
        WebViewDelegator.loadDataWithBaseUrl($this$belmetorLoadDataWithBaseURL, baseUrl, data, mimeType, encoding, historyUrl);
    }

    public static final void belmetorLoadUrl(WebView $this$belmetorLoadUrl, String url) {
        if (isEnabled()) {
            BelmetorWebViewClient belmetorClient = obtainBelmetorClient($this$belmetorLoadUrl);
            belmetorClient.dispatchLoadUrl($this$belmetorLoadUrl, url);
        }
        WebViewDelegator.loadUrl($this$belmetorLoadUrl, url);
    }

    public static final void belmetorPostUrl(WebView $this$belmetorPostUrl, String url, byte[] postData) {
        if (isEnabled()) {
            BelmetorWebViewClient belmetorClient = obtainBelmetorClient($this$belmetorPostUrl);
            belmetorClient.dispatchPostUrl($this$belmetorPostUrl, url, postData);
        }
        WebViewDelegator.postUrl($this$belmetorPostUrl, url, postData);
    }

    /**
     * Keeps the view's wrapper stable. Setting client A and then client B leaves one
     * BelmetorWebViewClient whose delegate is B, not a wrapper around a wrapper.
     */
    public static final void belmetorSetWebViewClient(WebView $this$belmetorSetWebViewClient, WebViewClient client) {
        if (isEnabled()) {
            WebViewClient currentClient = $this$belmetorSetWebViewClient.getWebViewClient();
            if (currentClient instanceof BelmetorWebViewClient) {
                // Already wrapped: swap the client behind the existing wrapper.
                ((BelmetorWebViewClient) currentClient).setDelegateClient(client);
            } else {
                // The new wrapper is installed through WebViewDelegator, which calls the view's
                // own setWebViewClient directly.
                WebViewDelegator.setWebViewClient($this$belmetorSetWebViewClient, new BelmetorWebViewClient(client));
            }
        } else {
            WebViewDelegator.setWebViewClient($this$belmetorSetWebViewClient, client);
        }
    }
}
