/*
 * Supplies empty bodies for seven of the listener callbacks, so a subclass overrides only the
 * events it needs and inherits silent no-ops for the rest. onLoadUrl, onPageStarted and
 * onPageFinished, which WebViewEventDispatcher also calls on each listener, get no body here.
 */
package ai.belmetor.library.webview.dispatch;

import ai.belmetor.library.model.TimeCapture;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * No-op defaults for listener callbacks, so subclasses only implement the events they need.
 */
public abstract class WebViewEventAdapter implements WebViewEventListener {

    @Override
    public void onLoadData(long id, WebView webView, TimeCapture timeCapture) {
    }

    @Override
    public void onLoadDataWithBaseUrl(long id, WebView webView, TimeCapture timeCapture) {
    }

    @Override
    public void onPostUrl(long id, WebView webView, String url, byte[] postData, TimeCapture timeCapture) {
    }

    @Override
    public void onReceivedError(long id, WebView webView, WebResourceRequest request, WebResourceError error, TimeCapture timeCapture) {
    }

    @Override
    public void onReceivedHttpError(long id, WebView webView, WebResourceRequest request, WebResourceResponse response, TimeCapture timeCapture) {
    }

    /**
     * The blocked flag is dropped here, so a subclass must override this method to learn whether
     * navigation was blocked.
     */
    @Override
    public void shouldOverrideUrlLoadingEnded(long id, WebView webView, WebResourceRequest request, boolean blocked, TimeCapture timeCapture) {
    }

    @Override
    public void shouldOverrideUrlLoadingStarted(long id, WebView webView, WebResourceRequest request, TimeCapture timeCapture) {
    }
}
