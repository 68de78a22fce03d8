/*
 * Turns WebView callbacks into events stored in an AppFlowStore under each callback's timer id.
 * Each callback builds a SessionOptions event timed by ClockSource2.fromCapture and stores it
 * through dispatchEvent. Page callbacks, and every load-URL call, first try captureSize, which
 * stores a size event while the flow for that timer has not ended. Load-URL calls also queue, on
 * the UI executor, the addition of a JavaScript bridge; its result is kept in hasViewSize.
 * onPageFinished later attaches the view to the bridge only when the flow exists and hasViewSize
 * is true. flush removes the flow keyed by viewId on the IO executor.
 */
package unnamed;

import ai.belmetor.library.diagnostics.IBGDiagnostics;
import kotlin.Result;
import ai.belmetor.library.factory.ParameterizedFactory;
import ai.belmetor.library.model.TimeCapture;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Map;
import java.util.concurrent.Executor;
import kotlin.ResultKt;

public final class WebViewEventTracker implements WebViewListener {

    /**
     * Put into the load, load-data and post events, and used as the key that flush removes.
     */
    public final long viewId;

    public final AppFlowStore viewTracker;

    public final WebViewSizeResolver sizeProvider;

    public final WebVitalsBridge webViewHelper;

    public final ParameterizedFactory eventFactory;

    /**
     * Holds the result of the latest addJavascriptBridge call, written on uiExecutor and read in
     * attachWebView.
     */
    public boolean hasViewSize;

    public final Executor ioExecutor;

    public final Executor uiExecutor;

    public final UrlSanitizer urlSanitizer;

    public WebViewEventTracker(
            long viewId,
            AppFlowStore viewTracker,
            WebViewSizeResolver sizeProvider,
            WebVitalsBridge webViewHelper,
            ParameterizedFactory eventFactory,
            Executor ioExecutor,
            Executor uiExecutor,
            UrlSanitizer urlSanitizer) {
        this.viewId = viewId;
        this.viewTracker = viewTracker;
        this.sizeProvider = sizeProvider;
        this.webViewHelper = webViewHelper;
        this.eventFactory = eventFactory;
        this.ioExecutor = ioExecutor;
        this.uiExecutor = uiExecutor;
        this.urlSanitizer = urlSanitizer;
    }

    @Override
    public void onLoadUrl(long timerId, WebView view, String url, final TimeCapture timeCapture) {
        handleLoadUrl(timerId, view, url, timeCapture);
    }

    @Override
    public void onLoadData(long timerId, WebView view, final TimeCapture capturedTime) {
        // Unlike the page callbacks, the load-data and post callbacks do not call captureSize;
        // they record only the view id and timing.
        SessionOptions loadDataEvent = new ExpiringFlag(
                viewId,
                ClockSource2.Companion.fromCapture(capturedTime),
                0,
                4,
                null
        );

        dispatchEvent(timerId, loadDataEvent);
    }

    @Override
    public void onLoadDataWithBaseUrl(long timerId, WebView view, final TimeCapture capturedTime) {
        SessionOptions loadDataEvent = new LoadDataWithBaseUrlEvent(
                viewId,
                ClockSource2.Companion.fromCapture(capturedTime),
                0,
                4,
                null
        );

        dispatchEvent(timerId, loadDataEvent);
    }

    @Override
    public void onLoadUrl(long timerId, WebView view, String url, Map extraHeaders, final TimeCapture capturedTime) {
        // The extra headers are ignored; both onLoadUrl overloads share handleLoadUrl.
        handleLoadUrl(timerId, view, url, capturedTime);
    }

    @Override
    public void onPostUrl(long timerId, WebView view, String url, byte[] postData, final TimeCapture timeCapture) {
        SessionOptions loadPostUrlEvent = new PostUrlEvent(
                viewId,
                ClockSource2.Companion.fromCapture(timeCapture),
                0,
                4,
                null
        );

        dispatchEvent(timerId, loadPostUrlEvent);
    }

    @Override
    public void onPageStarted(long timerId, WebView view, String url, final Bitmap favicon, final TimeCapture timeCapture) {
        // captureSize already skips a null view, so this check only saves the call.
        if (view != null) {
            captureSize(view, timerId);
        }
        // Each page callback differs only in the leading code: 6 here, 7 on finish, 8 and 9 in the
        // error callbacks, and 4 when URL loading starts.
        SessionOptions pageStartedEvent = new SessionOptions(
                6,
                ClockSource2.Companion.fromCapture(timeCapture),
                false,
                false,
                0,
                28,
                null
        );

        dispatchEvent(timerId, pageStartedEvent);
    }

    @Override
    public void onPageFinished(long timerId, WebView view, String url, final TimeCapture timeCapture) {
        if (view != null) {
            captureSize(view, timerId);
        }

        SessionOptions pageFinishedEvent = new SessionOptions(
                7,
                ClockSource2.Companion.fromCapture(timeCapture),
                false,
                false,
                0,
                28,
                null
        );

        dispatchEvent(timerId, pageFinishedEvent);

        // Runs after the finish event is stored, so the flow is usually present when isTrackedPage
        // checks it.
        attachWebView(timerId, view);
    }

    @Override
    public void onReceivedError(long timerId, WebView view, final WebResourceRequest request, final WebResourceError error, final TimeCapture timeCapture) {
        if (view != null) {
            captureSize(view, timerId);
        }

        SessionOptions pageLoadFailedEvent = new SessionOptions(
                8,
                ClockSource2.Companion.fromCapture(timeCapture),
                false,
                false,
                0,
                28,
                null
        );

        dispatchEvent(timerId, pageLoadFailedEvent);
    }

    @Override
    public void onReceivedHttpError(long timerId, WebView view, final WebResourceRequest request, final WebResourceResponse error, final TimeCapture timeCapture) {
        if (view != null) {
            captureSize(view, timerId);
        }

        SessionOptions receivedHttpErrorEvent = new SessionOptions(
                9,
                ClockSource2.Companion.fromCapture(timeCapture),
                false,
                false,
                0,
                28,
                null
        );

        dispatchEvent(timerId, receivedHttpErrorEvent);
    }

    @Override
    public void shouldOverrideUrlLoadingEnded(long timerId, WebView view, final WebResourceRequest request, boolean overridden, final TimeCapture capturedTime) {
        // A null request counts as having no gesture.
        SessionOptions shouldOverrideUrlLoadingEnded = new ShouldOverrideUrlLoadingEvent(
                request != null && request.hasGesture(),
                overridden,
                ClockSource2.Companion.fromCapture(capturedTime),
                0,
                8,
                null
        );
        dispatchEvent(timerId, shouldOverrideUrlLoadingEnded);
    }

    @Override
    public void shouldOverrideUrlLoadingStarted(long timerId, WebView view, WebResourceRequest request, final TimeCapture capturedTime) {
        if (view != null) {
            captureSize(view, timerId);
        }

        SessionOptions shouldOverrideUrlLoadingStarted = new SessionOptions(
                4,
                ClockSource2.Companion.fromCapture(capturedTime),
                false,
                false,
                0,
                28,
                null
        );
        dispatchEvent(timerId, shouldOverrideUrlLoadingStarted);
    }

    @Override
    public void flush() {
        WebViewEventTracker tracker = this;
        // Removal runs later on ioExecutor, so events dispatched before it runs can still land in
        // the store.
        ioExecutor.execute(() -> releaseResource(tracker));
    }

    public final void dispatchEvent(long key, SessionOptions event) {
        viewTracker.storeAppFlow(key, event);
    }

    public final boolean isTrackedPage(long timerId) {
        return viewTracker.hasAppFlow(timerId);
    }

    public final void attachWebView(long timerId, WebView view) {
        if (view != null) {
            // Attaching needs all three of these: a non-null view, an existing flow for the timer,
            // and a successful earlier bridge addition.
            WebView webView = isTrackedPage(timerId) ? view : null;
            if (webView != null) {
                WebView jsCommandDispatchingView = hasViewSize ? webView : null;
                if (jsCommandDispatchingView != null) {
                    // The factory result is cast, so a factory producing any other type throws
                    // ClassCastException here.
                    WebViewSession attachWebViewToBridgeEvent = (WebViewSession) eventFactory.create(timerId);
                    scheduleAttach(jsCommandDispatchingView, attachWebViewToBridgeEvent);
                }
            }
        }
    }

    public final void scheduleAttach(WebView jsCommandDispatchingView, WebViewSession event) {
        WebViewEventTracker tracker = this;
        // The attach runs on uiExecutor, not on the calling thread.
        uiExecutor.execute(() -> attachView(tracker, jsCommandDispatchingView, event));
    }

    public static final void attachView(WebViewEventTracker tracker, WebView jsCommandDispatchingView, WebViewSession event) {
        tracker.webViewHelper.attach(jsCommandDispatchingView, event);
    }

    public final void handleLoadUrl(long timerId, WebView view, String url, TimeCapture timeCapture) {
        // The URL passes through urlSanitizer before it is recorded.
        SessionOptions loadUrlEvent = new LoadUrlEvent(
                viewId,
                urlSanitizer.sanitize(url),
                ClockSource2.Companion.fromCapture(timeCapture),
                false,
                0,
                24,
                null
        );

        dispatchEvent(timerId, loadUrlEvent);

        // No null check is needed, because captureSize skips a null view.
        captureSize(view, timerId);

        // hasViewSize is updated only when this queued task runs, so a page finishing before then
        // is not attached.
        scheduleViewUpdate(view);
    }

    public final void scheduleViewUpdate(WebView view) {
        WebViewEventTracker tracker = this;
        uiExecutor.execute(() -> updateViewState(tracker, view));
    }

    public static final void updateViewState(WebViewEventTracker tracker, WebView jsCommandDispatchingView) {
        tracker.hasViewSize = tracker.webViewHelper.addJavascriptBridge(jsCommandDispatchingView);
    }

    public final void captureSize(WebView view, long timerId) {
        Object result;
        try {
            ViewSizeEvent dispatched = null;
            // A size event needs the flow still open, a non-zero width and height, and a non-null
            // measurement. For example, a 0-by-800 view produces no event.
            WebView trackedView = isUntracked(timerId) ? view : null;
            if (trackedView != null && (!hasSize(view) ? null : trackedView) != null) {
                Boolean isLargeScreen = measureView(view);
                if (isLargeScreen != null) {
                    ViewSizeEvent sizeEvent = createSizeEvent(isLargeScreen);
                    if (sizeEvent != null) {
                        dispatchEvent(timerId, sizeEvent);
                        dispatched = sizeEvent;
                    }
                }
            }
            result = dispatched;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // On success, result is a ViewSizeEvent or null, neither of which is a failure, so only
        // caught throwables are reported.
        Throwable e = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (e != null) {
            IBGDiagnostics.reportNonFatal(e, "Error while resolving WebViewSize");
        }
    }

    public final boolean isUntracked(long timerId) {
        // Returns true while the flow for this timer has not ended, including when the store has
        // no such flow.
        return !viewTracker.isAppFlowEnded(timerId);
    }

    public final boolean hasSize(WebView view) {
        return view.getWidth() != 0 && view.getHeight() != 0;
    }

    public final Boolean measureView(WebView view) {
        return sizeProvider.isLargeScreen(view.getWidth(), view.getHeight());
    }

    public final ViewSizeEvent createSizeEvent(boolean isLargeScreen) {
        ViewSizeEvent viewSizeEvent = new ViewSizeEvent(isLargeScreen, null, 0, 6, null);
        return viewSizeEvent;
    }

    public static final void releaseResource(WebViewEventTracker tracker) {
        // Removes by viewId, not by any timer id used when storing events.
        tracker.viewTracker.removeAppFlow(tracker.viewId);
    }
}
