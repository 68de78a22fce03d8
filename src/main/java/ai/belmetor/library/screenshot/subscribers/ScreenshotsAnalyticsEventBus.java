package ai.belmetor.library.screenshot.subscribers;

import ai.belmetor.library.core.eventbus.instabugeventbus.InstabugEventBus;
import ai.belmetor.library.screenshot.analytics.AnalyticsEvent;

/** The bus screenshot captures report their analytics events on (captured, dropped, errors, resets). */
public final class ScreenshotsAnalyticsEventBus extends InstabugEventBus<AnalyticsEvent> {
    public static final ScreenshotsAnalyticsEventBus INSTANCE = new ScreenshotsAnalyticsEventBus();

    private ScreenshotsAnalyticsEventBus() {
    }
}
