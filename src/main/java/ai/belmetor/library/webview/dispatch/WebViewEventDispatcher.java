/*
 * Turns WebView load, navigation, error and page events into calls on every registered
 * WebViewEventListener. Each public dispatch method creates a new TimeCapture on the caller's
 * thread, hands a Runnable to the executor taken from WebViewDependencies, and returns at once.
 * The Runnable fetches the listener collection from the shared registry, locks it, and calls the
 * one matching listener method on each entry with the event arguments and that capture. The
 * executor and the registry come from WebViewDependencies.INSTANCE on every call, and this class
 * keeps no mutable state of its own.
 */
package ai.belmetor.library.webview.dispatch;

import ai.belmetor.library.model.TimeCapture;
import ai.belmetor.library.webview.di.WebViewDependencies;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

public final class WebViewEventDispatcher {

    /**
     * The single instance the private constructor allows. Every dispatch method is static, so no
     * method in this class reads it.
     */
    public static final WebViewEventDispatcher instance = new WebViewEventDispatcher();

    /**
     * Fan out the load/start phase.
     */
    public static final void dispatchLoadUrl(final long id,
                                             final WebView view,
                                             final String url) {
        // Created before the hand-off, on whichever thread called this method, and captured by the
        // Runnable. Every listener in this fan-out receives this same TimeCapture object.
        final TimeCapture timeCapture = new TimeCapture();
        // Asynchronous: the method returns once the executor accepts the task, so listeners may
        // run later and on another thread, depending on the executor supplied. A
        // RejectedExecutionException from execute would reach the caller here.
        getExecutor().execute(
                new Runnable() {
                    @Override
                    public final void run() {
                        final Iterable listeners = WebViewEventDispatcher.getListeners();
                        final TimeCapture capture = timeCapture;
                        // The loop runs inside the collection's monitor, so every listener call
                        // holds that lock, and a slow listener delays any other dispatch task
                        // locking the same object. The iterator comes from a second getListeners
                        // call, so the lock covers it only while the registry returns the same
                        // collection each time.
                        synchronized (listeners) {
                            Iterator it = WebViewEventDispatcher.getListeners().iterator();

                            // Listeners run one after another in iterator order. An exception from
                            // one escapes run(), skips the remaining listeners for this event, and
                            // surfaces on the executor's thread instead of in the dispatching
                            // caller.
                            while (it.hasNext()) {
                                ((WebViewEventListener) it.next())
                                        .onLoadUrl(id, view, url, capture);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fan out the load/start phase for {@code loadUrl(String, Map&lt;String,String&gt;)}.
     */
    public static final void dispatchLoadUrlWithHeaders(final long id,
                                                        final WebView view,
                                                        final String url,
                                                        final Map headers) {
        // Same flow as dispatchLoadUrl. The headers Map reference goes to listeners through the
        // onLoadUrl overload that takes it, alongside the same id, view and url.
        final TimeCapture timeCapture = new TimeCapture();
        getExecutor().execute(
                new Runnable() {
                    @Override
                    public final void run() {
                        final Iterable listeners = WebViewEventDispatcher.getListeners();
                        final TimeCapture capture = timeCapture;
                        synchronized (listeners) {
                            Iterator it = WebViewEventDispatcher.getListeners().iterator();

                            // Both loadUrl variants arrive at listeners as onLoadUrl. Listeners
                            // tell them apart by overload, and only this one carries the headers
                            // Map.
                            while (it.hasNext()) {
                                ((WebViewEventListener) it.next())
                                        .onLoadUrl(id, view, url, headers, capture);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fan out the load/data phase for {@code loadData(String, String, String)}.
     */
    public static final void dispatchLoadData(final long id, final WebView view) {
        // Only the id and the view reach listeners. loadData's content, MIME type and encoding are
        // not part of this dispatch, so listeners learn that a data load happened but not what was
        // loaded.
        final TimeCapture timeCapture = new TimeCapture();
        getExecutor().execute(
                new Runnable() {
                    @Override
                    public final void run() {
                        final Iterable listeners = WebViewEventDispatcher.getListeners();
                        final TimeCapture capture = timeCapture;
                        synchronized (listeners) {
                            Iterator it = WebViewEventDispatcher.getListeners().iterator();

                            while (it.hasNext()) {
                                ((WebViewEventListener) it.next())
                                        .onLoadData(id, view, capture);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fan out the load/data phase for {@code loadDataWithBaseURL(...)}.
     */
    public static final void dispatchLoadDataWithBaseUrl(final long id,
                                                         final WebView view) {
        // As with dispatchLoadData, the base URL and the data are not forwarded. Listeners get
        // only the id, the view and the capture.
        final TimeCapture timeCapture = new TimeCapture();
        getExecutor().execute(
                new Runnable() {
                    @Override
                    public final void run() {
                        final Iterable listeners = WebViewEventDispatcher.getListeners();
                        final TimeCapture capture = timeCapture;
                        synchronized (listeners) {
                            Iterator it = WebViewEventDispatcher.getListeners().iterator();

                            while (it.hasNext()) {
                                ((WebViewEventListener) it.next())
                                        .onLoadDataWithBaseUrl(id, view, capture);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fan out the load/post phase.
     */
    public static final void dispatchPostUrl(final long id,
                                             final WebView view,
                                             final String url,
                                             final byte[] postData) {
        // Listeners read postData by reference and later, on the executor, so they see the array's
        // contents as they are when they run.
        final TimeCapture timeCapture = new TimeCapture();
        getExecutor().execute(
                new Runnable() {
                    @Override
                    public final void run() {
                        final Iterable listeners = WebViewEventDispatcher.getListeners();
                        final TimeCapture capture = timeCapture;
                        synchronized (listeners) {
                            Iterator it = WebViewEventDispatcher.getListeners().iterator();

                            while (it.hasNext()) {
                                ((WebViewEventListener) it.next())
                                        .onPostUrl(id, view, url, postData, capture);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fan out a framework-reported load error (i.e. {@code
     * WebViewClient.onReceivedError(WebView, WebResourceRequest, WebResourceError)}).
     */
    public static final void dispatchReceivedError(final long id,
                                                   final WebView view,
                                                   final WebResourceRequest request,
                                                   final WebResourceError error) {
        // The request and error objects reach every listener unchanged, together with the capture
        // made on the calling thread.
        final TimeCapture timeCapture = new TimeCapture();
        getExecutor().execute(
                new Runnable() {
                    @Override
                    public final void run() {
                        final Iterable listeners = WebViewEventDispatcher.getListeners();
                        final TimeCapture capture = timeCapture;
                        synchronized (listeners) {
                            Iterator it = WebViewEventDispatcher.getListeners().iterator();

                            while (it.hasNext()) {
                                ((WebViewEventListener) it.next())
                                        .onReceivedError(id, view, request, error, capture);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fan out an HTTP error from the server (i.e. {@code
     * WebViewClient.onReceivedHttpError(WebView, WebResourceRequest, WebResourceResponse)}).
     */
    public static final void dispatchReceivedHttpError(final long id,
                                                       final WebView view,
                                                       final WebResourceRequest request,
                                                       final WebResourceResponse response) {
        // Same pattern for server error responses. The WebResourceResponse goes to listeners
        // unchanged, together with the request that produced it.
        final TimeCapture timeCapture = new TimeCapture();
        getExecutor().execute(
                new Runnable() {
                    @Override
                    public final void run() {
                        final Iterable listeners = WebViewEventDispatcher.getListeners();
                        final TimeCapture capture = timeCapture;
                        synchronized (listeners) {
                            Iterator it = WebViewEventDispatcher.getListeners().iterator();

                            while (it.hasNext()) {
                                ((WebViewEventListener) it.next())
                                        .onReceivedHttpError(id, view, request, response, capture);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Private, so instance is the only object of this class.
     */
    private WebViewEventDispatcher() {
    }

    /**
     * Looked up on every dispatch instead of cached, so each event uses whatever executor
     * WebViewDependencies returns at that moment.
     */
    private static final Executor getExecutor() {
        return WebViewDependencies.INSTANCE.getExecutor();
    }

    /**
     * Returns the registry's collection as a raw Iterable. Each element is cast to
     * WebViewEventListener during iteration, so any other element type fails with
     * ClassCastException inside run().
     */
    private static final Iterable getListeners() {
        return WebViewDependencies.INSTANCE.getRegistry().getListeners();
    }

    /**
     * Mirror of {@link #dispatchLoadUrl(long, WebView, String)} for the nav-start phase.
     */
    public static final void dispatchShouldOverrideUrlLoadingStarted(final long id,
                                                                     final WebView view,
                                                                     final WebResourceRequest request) {
        // Start and end of a navigation are queued as separate tasks, each with its own
        // TimeCapture. The order in which listeners see them depends on the executor.
        final TimeCapture timeCapture = new TimeCapture();
        getExecutor().execute(
                new Runnable() {
                    @Override
                    public final void run() {
                        final Iterable listeners = WebViewEventDispatcher.getListeners();
                        final TimeCapture capture = timeCapture;
                        synchronized (listeners) {
                            Iterator it = WebViewEventDispatcher.getListeners().iterator();

                            while (it.hasNext()) {
                                ((WebViewEventListener) it.next())
                                        .shouldOverrideUrlLoadingStarted(id, view, request, capture);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Mirror of {@link #dispatchLoadUrl(long, WebView, String)} for the nav-end phase.
     */
    public static final void dispatchShouldOverrideUrlLoadingEnded(final long id,
                                                                   final WebView view,
                                                                   final WebResourceRequest request,
                                                                   final boolean blocked) {
        // blocked is the only argument added compared with the start phase, and it is passed to
        // listeners unchanged.
        final TimeCapture timeCapture = new TimeCapture();
        getExecutor().execute(
                new Runnable() {
                    @Override
                    public final void run() {
                        final Iterable listeners = WebViewEventDispatcher.getListeners();
                        final TimeCapture capture = timeCapture;
                        synchronized (listeners) {
                            Iterator it = WebViewEventDispatcher.getListeners().iterator();

                            while (it.hasNext()) {
                                ((WebViewEventListener) it.next())
                                        .shouldOverrideUrlLoadingEnded(id, view, request, blocked, capture);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Mirror of {@link #dispatchLoadUrl(long, WebView, String)} for the page-started phase.
     */
    public static final void dispatchPageStarted(final long id,
                                                 final WebView view,
                                                 final String url,
                                                 final Bitmap favicon) {
        // favicon is forwarded exactly as given. Nothing here checks it for null.
        final TimeCapture timeCapture = new TimeCapture();
        getExecutor().execute(
                new Runnable() {
                    @Override
                    public final void run() {
                        final Iterable listeners = WebViewEventDispatcher.getListeners();
                        final TimeCapture capture = timeCapture;
                        synchronized (listeners) {
                            Iterator it = WebViewEventDispatcher.getListeners().iterator();

                            while (it.hasNext()) {
                                ((WebViewEventListener) it.next())
                                        .onPageStarted(id, view, url, favicon, capture);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fan out the page-finished phase.
     */
    public static final void dispatchPageFinished(final long id,
                                                  final WebView view,
                                                  final String urlAtFinish) {
        // No state here links urlAtFinish to the URL from dispatchPageStarted. The two events are
        // related only through the id that both receive.
        final TimeCapture timeCapture = new TimeCapture();
        getExecutor().execute(
                new Runnable() {
                    @Override
                    public final void run() {
                        final Iterable listeners = WebViewEventDispatcher.getListeners();
                        final TimeCapture capture = timeCapture;
                        synchronized (listeners) {
                            Iterator it = WebViewEventDispatcher.getListeners().iterator();

                            while (it.hasNext()) {
                                ((WebViewEventListener) it.next())
                                        .onPageFinished(id, view, urlAtFinish, capture);
                            }
                        }
                    }
                }
        );
    }
}
