package ai.belmetor.library.webview.networking;

import ai.belmetor.library.model.TimeCapture;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.webview.dispatch.WebViewEventAdapter;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Attaches to a {@link WebView} lifecycle to inject the network-logging script
 * and register the {@link NetworkLogJsInterfaceBridge}, by default under the name {@code "network_log"}.
 */
public final class NetworkLogWebViewListener extends WebViewEventAdapter {

    private final NetworkLogJsInterfaceBridge bridge;
    private final Executor executor;
    private final String bridgeName;

    public NetworkLogWebViewListener(
            @NonNull NetworkLogJsInterfaceBridge bridge,
            @NonNull Executor executor) {
        // By default the bridge is registered under the name "network_log".
        this(bridge, executor, "network_log");
    }

    public NetworkLogWebViewListener(
            @NonNull NetworkLogJsInterfaceBridge bridge,
            @NonNull Executor executor,
            @NonNull String bridgeName) {
        this.bridge = bridge;
        this.executor = executor;
        this.bridgeName = bridgeName;
    }

    // region WebView event callbacks

    @Override
    public void onPageStarted(long timestamp, WebView webView, String url, @Nullable Bitmap favicon, TimeCapture capture) {
        // Here the bridge is only attached. The script is injected on page finish alone, unlike
        // the user-interactions listener.
        if (webView != null) attachBridge(webView);
    }

    /**
     * Called on {@code loadDataWithBaseURL()}; re-attaches the bridge.
     */
    @Override
    public void onLoadDataWithBaseUrl(long timestamp, WebView webView, TimeCapture capture) {
        // There is no null check in these load callbacks. A null view throws inside
        // attachInterface, and that catch swallows it.
        attachBridge(webView);
    }

    /**
     * Called on {@code loadData()}; re-attaches the bridge.
     */
    @Override
    public void onLoadData(long timestamp, WebView webView, TimeCapture capture) {
        attachBridge(webView);
    }

    /**
     * Called on {@code postUrl()}; re-attaches the bridge.
     */
    @Override
    public void onPostUrl(long timestamp, WebView webView, String url, byte[] postData, TimeCapture capture) {
        attachBridge(webView);
    }

    @Override
    public void onPageFinished(long timestamp, WebView webView, String url, TimeCapture capture) {
        // The bridge is queued before the script so that, on an executor that runs tasks in order,
        // the script finds the bridge.
        if (webView != null){
            attachBridge(webView);
            injectScript(webView);
        }
    }

    /**
     * Called on {@code loadUrl()}; re-attaches the bridge.
     */
    @Override
    public void onLoadUrl(long timestamp, WebView webView, String url, TimeCapture capture) {
        attachBridge(webView);
    }

    /**
     * Called on {@code loadUrl(url, headers)}; same re-attach strategy as
     * {@link #onLoadUrl(long, WebView, String, TimeCapture)}.
     */
    @Override
    public void onLoadUrl(long timestamp, WebView webView, String url, Map additionalHttpHeaders, TimeCapture capture) {
        attachBridge(webView);
    }

    /**
     * Called when the WebView fails to load a resource; re-attaches the bridge.
     */
    @Override
    public void onReceivedError(long timestamp, WebView webView, WebResourceRequest request, WebResourceError error, TimeCapture capture) {
        // Error and URL-override callbacks also re-attach, so the bridge is added again whenever
        // navigation or a failure occurs.
        if(webView != null) attachBridge(webView);
    }

    /**
     * Called when the WebView receives an HTTP error response for a resource; re-attaches the bridge.
     */
    @Override
    public void onReceivedHttpError(long timestamp, WebView webView, WebResourceRequest request, WebResourceResponse errorResponse, TimeCapture capture) {
        if(webView != null) attachBridge(webView);
    }

    /**
     * Called before the WebView handles a URL override; re-attaches the bridge.
     */
    @Override
    public void shouldOverrideUrlLoadingStarted(long timestamp, WebView webView, WebResourceRequest request, TimeCapture capture) {
        if(webView != null) attachBridge(webView);
    }

    /**
     * Called after the WebView handles a URL override; re-attaches the bridge.
     */
    @Override
    public void shouldOverrideUrlLoadingEnded(long timestamp, WebView webView, WebResourceRequest request, boolean isRedirect, TimeCapture capture) {
        if(webView != null) attachBridge(webView);
    }

    // endregion

    // region JS bridge

    private void attachBridge(WebView webView) {
        // The view is touched only inside the executor task, never on the calling thread.
        executor.execute(() -> attachInterface(webView));
    }

    private void attachInterface(WebView webView) {
        try {
            if (!webView.getSettings().getJavaScriptEnabled()) {
                BelmetorSDKLogger.w(SDK_TAG, "JavaScript is disabled, skipping bridge attaching.");
                return;
            }
            // No per-view marker is kept here, so addJavascriptInterface runs on every event
            // above.
            webView.addJavascriptInterface(bridge, bridgeName);
        } catch (Throwable t) {
            // Failures are ignored
        }
    }

    private void injectScript(WebView webView) {
        executor.execute(() -> evaluateScript(webView));
    }

    private void evaluateScript(WebView webView) {
        try {
            if (!webView.getSettings().getJavaScriptEnabled()) {
                return;
            }
            // With a null callback, the script's result is discarded.
            webView.evaluateJavascript(NetworkLogJsInterfaceBridge.Companion.buildMonitorScript(), null);
        } catch (Throwable t) {
            // Failures are ignored
        }
    }

    // endregion

    private static final String SDK_TAG = "Belmetor-WebView";
}
