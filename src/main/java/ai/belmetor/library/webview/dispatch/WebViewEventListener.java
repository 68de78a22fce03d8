/*
 * Receiver contract for the events BelmetorWebViewClient reports through WebViewEventDispatcher.
 * Each method takes the reporting client's creation nanoTime first and a TimeCapture last, with
 * the WebView and the callback's own arguments between. The two shouldOverrideUrlLoading methods
 * come as a pair around one decision, the second carrying the boolean that the delegate or the
 * default returned.
 */
package ai.belmetor.library.webview.dispatch;

import ai.belmetor.library.model.TimeCapture;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Map;

public interface WebViewEventListener {

    /**
     * The load-data callbacks carry no page content, since BelmetorWebViewClient passes on only the
     * view and stamp.
     */
    void onLoadData(long creationNanos, WebView view, TimeCapture timeCapture);

    void onLoadUrl(long creationNanos, WebView view, String url, TimeCapture timeCapture);

    /**
     * Header variant of onLoadUrl, matching the client's dispatchLoadUrlWithHeaders helper.
     */
    void onLoadUrl(long creationNanos, WebView view, String url, Map<String, String> headers, TimeCapture timeCapture);

    /**
     * Like onLoadData, this carries neither the base URL nor the content.
     */
    void onLoadDataWithBaseUrl(long creationNanos, WebView view, TimeCapture timeCapture);

    void onPostUrl(long creationNanos, WebView view, String url, byte[] postData, TimeCapture timeCapture);

    void onPageStarted(long creationNanos, WebView view, String url, Bitmap favicon, TimeCapture timeCapture);

    void onPageFinished(long creationNanos, WebView view, String url, TimeCapture timeCapture);

    void onReceivedHttpError(long creationNanos, WebView view, WebResourceRequest request, WebResourceResponse errorResponse, TimeCapture timeCapture);

    void onReceivedError(long creationNanos, WebView view, WebResourceRequest request, WebResourceError err, TimeCapture timeCapture);

    void shouldOverrideUrlLoadingStarted(long creationNanos, WebView view, WebResourceRequest request, TimeCapture timeCapture);

    /**
     * shouldOverride is the value BelmetorWebViewClient returned to WebView for the same request.
     */
    void shouldOverrideUrlLoadingEnded(long creationNanos, WebView view, WebResourceRequest request, boolean shouldOverride, TimeCapture timeCapture);
}
