package ai.belmetor.library.webview.interactions;

import ai.belmetor.library.model.TimeCapture;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.webview.dispatch.WebViewEventAdapter;

import android.graphics.Bitmap;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Listens for WebView lifecycle events to:
 * 1. inject the user-interactions script when a page starts/finishes loading
 * 2. attach the user-interactions JavaScript bridge
 */
public final class UserInteractionsListener extends WebViewEventAdapter {

    private final UserInteractionsJSInterface jsInterface;
    private final Executor executor;
    private final String bridgeName;

    public UserInteractionsListener(
            @NonNull UserInteractionsJSInterface jsInterface,
            @NonNull Executor executor,
            @NonNull String bridgeName) {
        this.jsInterface = jsInterface;
        this.executor = executor;
        this.bridgeName = bridgeName;
    }

    // region WebView event callbacks

    @Override
    public void onPageStarted(long timestamp, WebView webView, String url, @Nullable Bitmap favicon, TimeCapture capture) {
        // The bridge is queued before the script so that, on an executor that runs tasks in order,
        // the script finds the bridge. A null view is skipped here.
        if (webView != null) {
            attachBridge(webView);
            injectScript(webView);
        }
    }

    @Override
    public void onPageFinished(long timestamp, WebView webView, String url, TimeCapture capture) {
        if (webView != null) {
            attachBridge(webView);
            injectScript(webView);
        }
    }

    /**
     * Called on loadUrl(); re-attaches the JS bridge.
     */
    @Override
    public void onLoadUrl(long timestamp, WebView webView, String url, TimeCapture capture) {
        // There is no null check here. A null view throws inside attachInterface, and that catch
        // swallows it.
        attachBridge(webView);
    }

    /**
     * Called on loadUrl() with custom headers; same as {@link #onLoadUrl}.
     */
    @Override
    public void onLoadUrl(long timestamp, WebView webView, String url, Map headers, TimeCapture capture) {
        attachBridge(webView);
    }

    // endregion

    // region JS bridge

    private void attachBridge(WebView webView) {
        // The view is touched only inside the executor task, never on the calling thread.
        executor.execute(() -> attachInterface(webView));
    }

    private void attachInterface(WebView webView) {
        try {
            // With JavaScript disabled, neither the bridge nor the script could work, so the view
            // is left untouched.
            if (!webView.getSettings().getJavaScriptEnabled()) {
                BelmetorSDKLogger.w(SDK_TAG, "JavaScript is disabled, skipping bridge attaching.");
                return;
            }

            // The view tag marks a WebView whose bridge has already been attached
            Object alreadyAttached = webView.getTag(1852619281);
            // Only the exact Boolean.TRUE counts as attached. A missing tag or any other value
            // leads to attaching and then overwriting the tag.
            if (!Boolean.TRUE.equals(alreadyAttached)) {
                webView.addJavascriptInterface(jsInterface, bridgeName);
                webView.setTag(1852619281, Boolean.TRUE);
            }
        } catch (Throwable t) {
            // Failures are ignored
        }
    }

    private void injectScript(WebView webView) {
        // This runs on both page start and page finish, so the script can be evaluated twice for
        // one page load.
        executor.execute(() -> evaluateScript(webView));
    }

    private void evaluateScript(WebView webView) {
        try {
            if (!webView.getSettings().getJavaScriptEnabled()) {
                return;
            }
            // With a null callback, the script's result is discarded.
            webView.evaluateJavascript(UserInteractionsJSInterface.Companion.getTRACKER_SCRIPT(), null);
        } catch (Throwable t) {
            // Failures are ignored
        }
    }

    // endregion

    private static final String SDK_TAG = "Belmetor-WebView";
}
