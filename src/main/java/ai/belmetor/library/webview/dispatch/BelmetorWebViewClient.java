/*
 * WebViewClient wrapper that reports page loads, errors and URL-loading decisions to
 * WebViewEventDispatcher while passing callbacks on to an optional app-supplied client. Each
 * overridden callback forwards to the delegate when one is set and otherwise falls back to
 * WebViewClient's own behaviour. Only the request-based error, HTTP error, page start, page finish
 * and request-based shouldOverrideUrlLoading callbacks are also dispatched, each before the
 * delegate runs, and shouldOverrideUrlLoading reports again afterwards. The load and post helpers
 * are not callbacks: callers invoke them to announce a load, and they only dispatch. Every
 * dispatched event carries the nanoTime taken when this client was built.
 */
package ai.belmetor.library.webview.dispatch;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Unit;

public final class BelmetorWebViewClient extends WebViewClient {

    /**
     * Taken once from System.nanoTime in the constructor and passed unchanged with each dispatch;
     * it is a monotonic reading, not wall-clock time, so it only has meaning next to other
     * nanoTime values from the same process.
     */
    private final long creationNanos;
    /**
     * Nullable and replaceable through setDelegateClient; each callback copies it into a local
     * once, so a swap during a callback cannot change the client between the null check and the
     * call.
     */
    private WebViewClient delegateClient;

    /**
     * Same as passing a null delegate: mask 1 sets bit 0, so the defaults constructor discards the
     * client argument.
     */
    public BelmetorWebViewClient() {
        this(null, 1, null);
    }

    // Kotlin default-arguments constructor: bit 0 of the mask means the client was omitted
    public BelmetorWebViewClient(WebViewClient client, int mask, DefaultConstructorMarker marker) {
        // Example: mask 0 keeps client, mask 1 gives null; only bit 0 is read, so mask 3 also
        // gives null.
        this((mask & 1) != 0 ? null : client);
    }

    /**
     * Returns the delegate's answer about a crashed renderer when a delegate is set, otherwise
     * WebViewClient's default answer.
     */
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        WebViewClient delegateClient = this.delegateClient;

        if (delegateClient != null) {
            return delegateClient.onRenderProcessGone(view, detail);
        }

        return super.onRenderProcessGone(view, detail);
    }

    /**
     * This int-code error overload is forwarded only; errors reach the dispatcher through the
     * WebResourceRequest overload further down.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // unit only records that the delegate ran: it stays null exactly when no delegate is set,
        // and only then does WebViewClient's default run. The void callbacks below repeat this
        // pattern, so with a delegate the default is never called.
        Unit unit = null;
        WebViewClient delegateClient = this.delegateClient;

        if (delegateClient != null) {
            delegateClient.onReceivedError(view, errorCode, description, failingUrl);

            unit = Unit.INSTANCE;
        }

        if (unit == null) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        Unit unit = null;
        WebViewClient delegateClient = this.delegateClient;

        if (delegateClient != null) {
            delegateClient.onScaleChanged(view, oldScale, newScale);

            unit = Unit.INSTANCE;
        }

        if (unit == null) {
            super.onScaleChanged(view, oldScale, newScale);
        }
    }

    /**
     * With a delegate set, the default handling is skipped, so the delegate alone must proceed or
     * cancel the HttpAuthHandler.
     */
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        Unit unit = null;
        WebViewClient delegateClient = this.delegateClient;

        if (delegateClient != null) {
            delegateClient.onReceivedHttpAuthRequest(view, handler, host, realm);

            unit = Unit.INSTANCE;
        }

        if (unit == null) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    /**
     * Reported to the dispatcher with the request and error as received, before the delegate or
     * default reacts.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        WebViewEventDispatcher.dispatchReceivedError(this.creationNanos, view, request, error);

        Unit unit = null;
        WebViewClient delegateClient = this.delegateClient;

        if (delegateClient != null) {
            delegateClient.onReceivedError(view, request, error);

            unit = Unit.INSTANCE;
        }

        if (unit == null) {
            super.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        Unit unit = null;
        WebViewClient delegateClient = this.delegateClient;

        if (delegateClient != null) {
            delegateClient.onUnhandledKeyEvent(view, event);

            unit = Unit.INSTANCE;
        }

        if (unit == null) {
            super.onUnhandledKeyEvent(view, event);
        }
    }

    /**
     * Key events are not dispatched; the boolean comes from the delegate when set, otherwise from
     * the default.
     */
    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        WebViewClient delegateClient = this.delegateClient;

        if (delegateClient != null) {
            return delegateClient.shouldOverrideKeyEvent(view, event);
        }

        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        Unit unit = null;
        WebViewClient delegateClient = this.delegateClient;

        if (delegateClient != null) {
            delegateClient.onPageCommitVisible(view, url);

            unit = Unit.INSTANCE;
        }

        if (unit == null) {
            super.onPageCommitVisible(view, url);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Unit unit = null;
        WebViewClient delegateClient = this.delegateClient;

        if (delegateClient != null) {
            delegateClient.onLoadResource(view, url);

            unit = Unit.INSTANCE;
        }

        if (unit == null) {
            super.onLoadResource(view, url);
        }
    }

    /**
     * Both shouldInterceptRequest overloads forward only; a null response from either path lets
     * WebView load the resource itself.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebViewClient delegateClient = this.delegateClient;

        if (delegateClient != null) {
            return delegateClient.shouldInterceptRequest(view, request);
        }

        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Not a WebViewClient callback: callers invoke it when loading a URL with extra headers, and
     * it only dispatches, handing the raw map to the dispatcher.
     */
    public final void dispatchLoadUrlWithHeaders(WebView webView, String url, Map headers) {
        WebViewEventDispatcher.dispatchLoadUrlWithHeaders(this.creationNanos, webView, url, headers);
    }

    /**
     * Dispatch-only helper for a plain URL load; nothing goes to the delegate.
     */
    public final void dispatchLoadUrl(WebView webView, String url) {
        WebViewEventDispatcher.dispatchLoadUrl(this.creationNanos, webView, url);
    }

    /**
     * Dispatch-only helper for a POST load; the url and body go to the dispatcher as given.
     */
    public final void dispatchPostUrl(WebView webView, String url, byte[] postData) {
        WebViewEventDispatcher.dispatchPostUrl(this.creationNanos, webView, url, postData);
    }

    /**
     * Only the view and stamp are dispatched; data, mimeType and encoding are accepted but not
     * passed on.
     */
    public final void dispatchLoadData(WebView webView, String data, String mimeType, String encoding) {
        WebViewEventDispatcher.dispatchLoadData(this.creationNanos, webView);
    }

    /**
     * Likewise baseUrl, data, mimeType and encoding are accepted here but dropped.
     */
    public final void dispatchLoadDataWithBaseUrl(WebView webView, String baseUrl, String data, String mimeType, String encoding) {
        WebViewEventDispatcher.dispatchLoadDataWithBaseUrl(this.creationNanos, webView);
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        Unit unit = null;
        WebViewClient delegateClient = this.delegateClient;

        if (delegateClient != null) {
            delegateClient.onReceivedClientCertRequest(view, request);

            unit = Unit.INSTANCE;
        }

        if (unit == null) {
            super.onReceivedClientCertRequest(view, request);
        }
    }

    /**
     * HTTP error responses are dispatched before the delegate or default sees them.
     */
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        WebViewEventDispatcher.dispatchReceivedHttpError(this.creationNanos, view, request, response);

        Unit unit = null;
        WebViewClient delegateClient = this.delegateClient;

        if (delegateClient != null) {
            delegateClient.onReceivedHttpError(view, request, response);

            unit = Unit.INSTANCE;
        }

        if (unit == null) {
            super.onReceivedHttpError(view, request, response);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        Unit unit = null;
        WebViewClient delegateClient = this.delegateClient;

        if (delegateClient != null) {
            delegateClient.doUpdateVisitedHistory(view, url, isReload);

            unit = Unit.INSTANCE;
        }

        if (unit == null) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        Unit unit = null;
        WebViewClient delegateClient = this.delegateClient;

        if (delegateClient != null) {
            delegateClient.onReceivedLoginRequest(view, realm, account, args);

            unit = Unit.INSTANCE;
        }

        if (unit == null) {
            super.onReceivedLoginRequest(view, realm, account, args);
        }
    }

    /**
     * Dispatched together with the favicon bitmap before the delegate's onPageStarted, so
     * listeners see the start first.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        WebViewEventDispatcher.dispatchPageStarted(this.creationNanos, view, url, favicon);

        WebViewClient delegateClient = this.delegateClient;
        Unit unit = null;
        if (delegateClient != null) {
            delegateClient.onPageStarted(view, url, favicon);

            unit = Unit.INSTANCE;
        }

        if (unit == null) {
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Same order as onPageStarted: dispatch, then the delegate or WebViewClient's default.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        WebViewEventDispatcher.dispatchPageFinished(this.creationNanos, view, url);

        WebViewClient delegateClient = this.delegateClient;
        Unit unit = null;

        if (delegateClient != null) {
            delegateClient.onPageFinished(view, url);

            unit = Unit.INSTANCE;
        }

        if (unit == null) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Brackets the decision with two events: Started before the delegate is asked, Ended
     * afterwards carrying the boolean that is returned. If the delegate throws, the exception
     * leaves this method and no Ended event is sent.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        WebViewEventDispatcher.dispatchShouldOverrideUrlLoadingStarted(this.creationNanos, view, request);

        boolean delegateShouldOverrideUrlLoading = delegateShouldOverrideUrlLoading(view, request);

        WebViewEventDispatcher.dispatchShouldOverrideUrlLoadingEnded(this.creationNanos, view, request, delegateShouldOverrideUrlLoading);

        return delegateShouldOverrideUrlLoading;
    }

    /**
     * The String overload is forwarded only, with no dispatch.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebViewClient delegateClient = this.delegateClient;

        if (delegateClient != null) {
            return delegateClient.shouldOverrideUrlLoading(view, url);
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Kept separate so the request overload can reach WebViewClient's own implementation through
     * super when no delegate is set.
     */
    private final boolean delegateShouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        WebViewClient webViewClient = this.delegateClient;
        if (webViewClient == null) {
            return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
        return webViewClient.shouldOverrideUrlLoading(webView, webResourceRequest);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebViewClient delegateClient = this.delegateClient;

        if (delegateClient != null) {
            return delegateClient.shouldInterceptRequest(view, url);
        }

        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        Unit unit = null;
        WebViewClient delegateClient = this.delegateClient;

        if (delegateClient != null) {
            delegateClient.onTooManyRedirects(view, cancelMsg, continueMsg);

            unit = Unit.INSTANCE;
        }

        if (unit == null) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    /**
     * With a delegate set, the SslErrorHandler is left entirely to it; the default handling runs
     * only when no delegate is set.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Unit unit = null;
        WebViewClient delegateClient = this.delegateClient;

        if (delegateClient != null) {
            delegateClient.onReceivedSslError(view, handler, error);

            unit = Unit.INSTANCE;
        }

        if (unit == null) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        Unit unit = null;
        WebViewClient delegateClient = this.delegateClient;

        if (delegateClient != null) {
            delegateClient.onFormResubmission(view, dontResend, resend);

            unit = Unit.INSTANCE;
        }

        if (unit == null) {
            super.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
        Unit unit = null;
        WebViewClient delegateClient = this.delegateClient;

        if (delegateClient != null) {
            delegateClient.onSafeBrowsingHit(view, request, threatType, callback);

            unit = Unit.INSTANCE;
        }

        if (unit == null) {
            super.onSafeBrowsingHit(view, request, threatType, callback);
        }
    }

    /**
     * Primary constructor: stores the delegate, which may be null, and fixes the stamp used for
     * every later dispatch from this instance.
     */
    public BelmetorWebViewClient(WebViewClient delegateClient) {
        this.delegateClient = delegateClient;
        this.creationNanos = System.nanoTime();
    }

    /**
     * Replaces or clears the delegate after construction; passing null sends later callbacks to
     * WebViewClient's defaults, while the creation stamp stays the same.
     */
    public final void setDelegateClient(WebViewClient webViewClient) {
        this.delegateClient = webViewClient;
    }
}
