/*
 * Keeps running screenshot counts and error-code tallies by feeding each published event into one
 * mutable ScreenshotAnalytics, and hands out independent copies of it. A reset swaps in a fresh,
 * zeroed instance instead of clearing the old one, so copies taken earlier keep their values.
 */
package ai.belmetor.library.screenshot.analytics;

import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber;
import ai.belmetor.library.util.BelmetorSDKLogger;

public final class CommonAnalyticsCollector implements ScreenshotsAnalyticsHolder, Subscriber<AnalyticsEvent> {
    private ScreenshotAnalytics screenshotAnalytics = new ScreenshotAnalytics(null, null, null, 7, null);

    @Override // ai.belmetor.library.screenshot.analytics.ScreenshotsAnalyticsHolder
    public ScreenshotAnalytics getAnalytics() {
        // Returns a deep copy, so callers can read or adjust the result without changing the live
        // counts.
        return this.screenshotAnalytics.copy();
    }

    @Override // ai.belmetor.library.core.eventbus.eventpublisher.Subscriber
    public void onNewEvent(AnalyticsEvent analyticsEvent) {
        analyticsEvent.getClass();

        if (analyticsEvent instanceof AnalyticsEvent.CaptureErrorEvent) {
            this.screenshotAnalytics.onScreenshotCaptureError((AnalyticsEvent.CaptureErrorEvent) analyticsEvent);
        } else if (analyticsEvent instanceof AnalyticsEvent.ScreenshotEvent.ScreenshotCapturedEvent) {
            this.screenshotAnalytics.onScreenShotSuccessfullyCaptured();
        } else if (analyticsEvent instanceof AnalyticsEvent.ScreenshotEvent.ScreenshotDroppedEvent) {
            this.screenshotAnalytics.onScreenShotDropped();
        } else if (analyticsEvent instanceof AnalyticsEvent.ResetEvent) {
            this.screenshotAnalytics = new ScreenshotAnalytics(null, null, null, 7, null);
        } else {
            // Any other event, such as OnConfigurationChanged, is only logged at verbose level.
            BelmetorSDKLogger.v("BELMETOR-Core", "CommonAnalyticsCollector tracks all relevant events");
        }
    }
}
