/*
 * Holds one set of screenshot metrics: a capture count, a dropped count and a map from error
 * message or code to how many times it occurred. CommonAnalyticsCollector bumps the counters as
 * events arrive, and copy gives a fully independent snapshot. ProductAnalyticsCollector overlays
 * its own counts through adjustErrorCodes before ScreenShotAnalyticsMapper serializes the result.
 */
package ai.belmetor.library.screenshot.analytics;

import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.screenshot.analytics.ibgthrowables.AnalyticsException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.MapsKt;

public final class ScreenshotAnalytics {
    private final Map<String, AtomicInteger> _capturedErrorCodes;
    private final AtomicInteger _screenShotCaptureCount;
    private final AtomicInteger _screenShotDroppedCount;

    public ScreenshotAnalytics() {
        this(null, null, null, 7, null);
    }

    public ScreenshotAnalytics(AtomicInteger atomicInteger, AtomicInteger atomicInteger2, Map<String, AtomicInteger> map) {
        atomicInteger.getClass();
        atomicInteger2.getClass();
        map.getClass();

        this._screenShotCaptureCount = atomicInteger;
        this._screenShotDroppedCount = atomicInteger2;
        this._capturedErrorCodes = map;
    }

    /**
     * Each bit of i selects a default: 1 a fresh capture counter, 2 a fresh dropped counter, 4 a
     * new LinkedHashMap. So i = 7 gives zero counts and an empty map, and the passed arguments are
     * ignored.
     */
    public ScreenshotAnalytics(AtomicInteger atomicInteger, AtomicInteger atomicInteger2, Map map, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? new AtomicInteger() : atomicInteger, (i & 2) != 0 ? new AtomicInteger() : atomicInteger2, (i & 4) != 0 ? new LinkedHashMap() : map);
    }

    public final void adjustErrorCodes(Map<String, AtomicInteger> map) {
        map.getClass();
        // Matching keys are overwritten, not summed: a held count of 2 and an incoming 1 for one
        // code leave 1, and the incoming AtomicInteger object is then shared by both maps.
        this._capturedErrorCodes.putAll(map);
    }

    public final ScreenshotAnalytics copy() {
        Map<String, AtomicInteger> map = this._capturedErrorCodes;
        LinkedHashMap linkedHashMap = new LinkedHashMap(MapsKt.mapCapacity(map.size()));
        Iterator<Map.Entry<String, AtomicInteger>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AtomicInteger> next = it.next();
            // Each count gets its own AtomicInteger, so increments on the copy never reach the
            // original.
            linkedHashMap.put(next.getKey(), new AtomicInteger(next.getValue().get()));
        }
        return new ScreenshotAnalytics(new AtomicInteger(this._screenShotCaptureCount.get()), new AtomicInteger(this._screenShotDroppedCount.get()), MapsKt.toMutableMap(linkedHashMap));
    }

    public final Map<String, AtomicInteger> getCapturedErrorCodes() {
        // Returns the live map, not a copy.
        return this._capturedErrorCodes;
    }

    public final int getScreenShotCaptureCount() {
        return this._screenShotCaptureCount.get();
    }

    public final int getScreenShotDroppedCount() {
        return this._screenShotDroppedCount.get();
    }

    public final void onScreenShotDropped() {
        this._screenShotDroppedCount.incrementAndGet();
    }

    public final void onScreenShotSuccessfullyCaptured() {
        this._screenShotCaptureCount.incrementAndGet();
    }

    public final void onScreenshotCaptureError(AnalyticsEvent.CaptureErrorEvent captureErrorEvent) {
        captureErrorEvent.getClass();

        if (captureErrorEvent.isReportable()) {
            Throwable throwable = captureErrorEvent.getThrowable();
            // A missing throwable is replaced by an AnalyticsException, so the report always has
            // something to send.
            IBGDiagnostics.reportNonFatal(throwable == null ? new AnalyticsException("An error happened due to unknown exception", null) : throwable, "Unknown exception happened");
        }
        // The message is the key: its first occurrence creates a counter at 0, and the increment
        // below makes it 1.
        if (!this._capturedErrorCodes.containsKey(captureErrorEvent.getMessage())) {
            this._capturedErrorCodes.put(captureErrorEvent.getMessage(), new AtomicInteger());
        }
        AtomicInteger atomicInteger = this._capturedErrorCodes.get(captureErrorEvent.getMessage());
        if (atomicInteger != null) {
            atomicInteger.incrementAndGet();
        }
    }
}
