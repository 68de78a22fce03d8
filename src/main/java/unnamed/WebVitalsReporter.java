/*
 * Turns web vital callbacks into metric objects and stores them for one session away from the
 * calling thread. Each callback builds a WebVitalMetric. dispatch then queues deliverMetric on the
 * executor, which writes the metric to the store under the session id.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class WebVitalsReporter implements WebViewSession {
    public final Executor executor;
    public final long sessionId;
    public final AppFlowStore sink;

    public WebVitalsReporter(long sessionId, AppFlowStore sink, Executor executor) {
        this.sessionId = sessionId;
        this.sink = sink;
        this.executor = executor;
    }

    public static final void deliverMetric(WebVitalsReporter webVitalsReporter, WebVitalMetric metric) {
        webVitalsReporter.sink.storeAppFlow(webVitalsReporter.sessionId, metric);
    }

    public final void dispatch(WebVitalMetric metric) {
        WebVitalsReporter reporter = this;
        // The executor decides when and on which thread the store write runs; dispatch returns
        // without waiting for it.
        this.executor.execute(() -> deliverMetric(reporter, metric));
    }

    // ---- WebViewSession implementation ----

    @Override
    public void onCls(double cls) {
        // CLS is unitless and is passed through as is, while the fid and lcp callbacks scale by
        // 1000; for example, an lcp of 2.5 is stored as 2500.
        dispatch(new WebVitalMetric("cls", cls, null, 0, 12, null));
    }

    @Override
    public void onFid(double fid) {
        // Convert from milliseconds to microseconds
        dispatch(new WebVitalMetric("fid_mus", fid * 1000.0d, null, 0, 12, null));
    }

    @Override
    public void onLCP(double lcp) {
        // Convert from milliseconds to microseconds
        dispatch(new WebVitalMetric("lcp_mus", lcp * 1000.0d, null, 0, 12, null));
    }
}
