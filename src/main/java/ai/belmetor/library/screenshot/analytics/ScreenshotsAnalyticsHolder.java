package ai.belmetor.library.screenshot.analytics;

/** Gives out the screenshot analytics collected so far. */
public interface ScreenshotsAnalyticsHolder {
    ScreenshotAnalytics getAnalytics();
}
