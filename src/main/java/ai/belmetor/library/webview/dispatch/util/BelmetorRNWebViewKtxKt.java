/*
 * Wraps the WebView load calls and postUrl with a listener dispatch. Each helper finds or installs
 * a BelmetorWebViewClient on the view, asks it to dispatch the load, and then performs the real
 * call through WebViewDelegator. wrapRNWebView applies the same reuse-or-wrap rule to a bare
 * WebViewClient, but it returns the result instead of installing it.
 */
package ai.belmetor.library.webview.dispatch.util;

import ai.belmetor.library.core.InstabugCore;
import kotlin.Result;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;
import ai.belmetor.library.webview.dispatch.BelmetorWebViewClient;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import kotlin.ResultKt;
import kotlin.Unit;

/**
 * React Native variants of the WebView helpers. Unlike BelmetorWebViewKtxKt, each instrumentation
 * step runs inside a catch of Throwable that reports and logs the failure. The real WebView call
 * at the end of every method therefore runs even when wrapping or dispatch throws.
 */
public final class BelmetorRNWebViewKtxKt {

    /**
     * Returns a constant true, so each helper takes its instrumentation branch and wrapRNWebView
     * takes its wrapping branch.
     */
    private static final boolean isEnabled() {
        return true;
    }

    /**
     * The wrapper is installed and the load dispatched before the real loadUrl begins, so the
     * dispatch is issued first.
     */
    public static final void belmetorRNLoadUrl(WebView $this$belmetorRNLoadUrl, String url, Map<String, String> headers) {
        if (isEnabled()) {
            BelmetorWebViewClient belmetorWebViewClient$iv;
            Object result;
            // Any Throwable from obtaining the client or dispatching, Errors included, ends up in
            // result instead of escaping. Only a non-null error extracted from it is reported and
            // logged under "BELMETOR-Core", and it is never rethrown.
            try {
                Result.Companion companion = Result.Companion;
                belmetorWebViewClient$iv = obtainBelmetorClient($this$belmetorRNLoadUrl);
                belmetorWebViewClient$iv.dispatchLoadUrlWithHeaders($this$belmetorRNLoadUrl, url, headers);
                result = Unit.INSTANCE;
            } catch (Throwable e) {
                Result.Companion con = Result.Companion;
                result = ResultKt.createFailure(e);
            }
            // result holds Unit.INSTANCE on success or the Result.Failure built by createFailure.
            // Only the failure case yields a non-null error.
            Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (error != null) {
                // The same message goes to both the error report and the log, so the two records
                // match.
                String message = GenericExtKt.constructErrorMessage(null, error);
                InstabugCore.reportError(error, message);
                BelmetorSDKLogger.e("BELMETOR-Core", message, error);
            }
        }
        //the original method will be triggered even if the agent did not enable
        WebViewDelegator.loadUrlWithHeaders($this$belmetorRNLoadUrl, url, headers);
    }


    /**
     * Reuses an installed BelmetorWebViewClient, so repeated loads never stack wrappers. Otherwise it
     * wraps whatever client is current and installs the wrapper directly on the view, not through
     * WebViewDelegator.
     */
    private static final BelmetorWebViewClient obtainBelmetorClient(WebView $this$obtainBelmetorClient) {
        BelmetorWebViewClient belmetorClient;
        WebViewClient currentClient = $this$obtainBelmetorClient.getWebViewClient();
        if (currentClient instanceof BelmetorWebViewClient) {
            belmetorClient = (BelmetorWebViewClient) currentClient;
        } else {
            belmetorClient = null;
        }

        if (belmetorClient == null) {
            belmetorClient = new BelmetorWebViewClient(currentClient);
            $this$obtainBelmetorClient.setWebViewClient(belmetorClient);
        }

        return belmetorClient;
    }

    /**
     * Same guarded pattern as belmetorRNLoadUrl. data, mimeType and encoding go to the client's
     * dispatchLoadData and then, unchanged, to the real loadData.
     */
    public static final void belmetorRNLoadData(WebView $this$belmetorRNLoadData, String data, String mimeType, String encoding) {
        BelmetorWebViewClient belmetorWebViewClient$iv;
        if (isEnabled()) {
            Object result;
            try {
                Result.Companion companion = Result.Companion;
                belmetorWebViewClient$iv = obtainBelmetorClient($this$belmetorRNLoadData);
                belmetorWebViewClient$iv.dispatchLoadData($this$belmetorRNLoadData, data, mimeType, encoding);
                result = Unit.INSTANCE;
            } catch (Throwable e) {
                Result.Companion companion = Result.Companion;
                result = ResultKt.createFailure(e);
            }
            Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (error != null) {
                String message = GenericExtKt.constructErrorMessage(null, error);
                InstabugCore.reportError(error, message);
                BelmetorSDKLogger.e("BELMETOR-Core", message, error);
            }
        }
        //the original method will be triggered even if the agent did not enable
        WebViewDelegator.loadData($this$belmetorRNLoadData, data, mimeType, encoding);
    }

    /**
     * baseUrl, data, mimeType and encoding are dispatched, but historyUrl is passed only to the
     * real loadDataWithBaseURL call.
     */
    public static final void belmetorRNLoadDataWithBaseURL(WebView $this$belmetorRNLoadDataWithBaseURL, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        BelmetorWebViewClient belmetorClient;
        if (isEnabled()) {
            Object result;
            try {
                Result.Companion companion = Result.Companion;
                belmetorClient = obtainBelmetorClient($this$belmetorRNLoadDataWithBaseURL);
                belmetorClient.dispatchLoadDataWithBaseUrl($this$belmetorRNLoadDataWithBaseURL, baseUrl, data, mimeType, encoding);
                result = Unit.INSTANCE;
            } catch (Throwable e) {
                Result.Companion companion = Result.Companion;
                result = ResultKt.createFailure(e);
            }
            Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (error != null) {
                String message = GenericExtKt.constructErrorMessage(null, error);
                InstabugCore.reportError(error, message);
                BelmetorSDKLogger.e("BELMETOR-Core", message, error);
            }
        }
        // Runs after the enabled block even when dispatch failed, because that failure was caught
        // above.
        WebViewDelegator.loadDataWithBaseUrl($this$belmetorRNLoadDataWithBaseURL, baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Headerless variant: it dispatches through dispatchLoadUrl instead of
     * dispatchLoadUrlWithHeaders and then calls the one-argument loadUrl.
     */
    public static final void belmetorRNLoadUrl(WebView $this$belmetorRNLoadUrl, String url) {
        BelmetorWebViewClient belmetorWebViewClient$iv;

        if (isEnabled()) {
            Object result;
            try {
                Result.Companion companion = Result.Companion;
                belmetorWebViewClient$iv = obtainBelmetorClient($this$belmetorRNLoadUrl);
                belmetorWebViewClient$iv.dispatchLoadUrl($this$belmetorRNLoadUrl, url);
                result = Unit.INSTANCE;
            } catch (Throwable e) {
                Result.Companion companion = Result.Companion;
                result = ResultKt.createFailure(e);
            }
            Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (error != null) {
                String message = GenericExtKt.constructErrorMessage(null, error);
                InstabugCore.reportError(error, message);
                BelmetorSDKLogger.e("BELMETOR-Core", message, error);
            }
        }
        //the original method will be triggered even if the agent did not enable
        WebViewDelegator.loadUrl($this$belmetorRNLoadUrl, url);
    }

    /**
     * The same postData array reference is handed first to the client's dispatchPostUrl and then
     * to the real postUrl.
     */
    public static final void belmetorRNPostUrl(WebView $this$belmetorRNPostUrl, String url, byte[] postData) {

        BelmetorWebViewClient belmetorWebViewClient$iv;
        if (isEnabled()) {
            Object result;
            try {
                Result.Companion companion = Result.Companion;
                belmetorWebViewClient$iv = obtainBelmetorClient($this$belmetorRNPostUrl);
                belmetorWebViewClient$iv.dispatchPostUrl($this$belmetorRNPostUrl, url, postData);
                result = Unit.INSTANCE;
            } catch (Throwable e) {
                Result.Companion companion = Result.Companion;
                result = ResultKt.createFailure(e);
            }
            Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (error != null) {
                String message = GenericExtKt.constructErrorMessage(null, error);
                InstabugCore.reportError(error, message);
                BelmetorSDKLogger.e("BELMETOR-Core", message, error);
            }
        }
        //the original method will be triggered even if the agent did not enable
        WebViewDelegator.postUrl($this$belmetorRNPostUrl, url, postData);
    }


    /**
     * Unlike the load helpers, this neither touches a WebView nor catches failures, and the caller
     * installs the returned client. An existing BelmetorWebViewClient comes back as is, so passing
     * a wrapper in again returns that same wrapper instead of building a chain of two.
     */
    public static final WebViewClient wrapRNWebView(WebViewClient $this$wrapRNWebView) {
        if (isEnabled()) {
            BelmetorWebViewClient belmetorWebViewClient;

            if ($this$wrapRNWebView instanceof BelmetorWebViewClient) {
                belmetorWebViewClient = (BelmetorWebViewClient) $this$wrapRNWebView;
            } else {
                belmetorWebViewClient = null;
            }

            if (belmetorWebViewClient == null) {
                return new BelmetorWebViewClient($this$wrapRNWebView);
            }

            return belmetorWebViewClient;
        } else {
            return $this$wrapRNWebView;
        }
    }
}
