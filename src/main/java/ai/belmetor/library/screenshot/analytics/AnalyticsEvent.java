/*
 * Defines the closed set of analytics events that the collectors in this package receive and tell
 * apart with instanceof. A capture error carries its message, an optional throwable and whether it
 * should be reported. Reset, configuration-change, captured and dropped events carry no data and
 * are shared singletons, so they are recognised by type and never built anew.
 */
package ai.belmetor.library.screenshot.analytics;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AnalyticsEvent {

    /**
     * Nested event classes pass null to the public marker overload, which just delegates here.
     */
    private AnalyticsEvent() {
    }

    public AnalyticsEvent(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    public static final class CaptureErrorEvent extends AnalyticsEvent {
        private final String message;
        private final Throwable throwable;
        private final boolean reportable;

        public CaptureErrorEvent(String message, Throwable throwable, boolean reportable) {
            super(null);
            // Throws NullPointerException for a null message, because the message later becomes a
            // map key in ScreenshotAnalytics; throwable may be null.
            message.getClass();

            this.message = message;
            this.throwable = throwable;
            this.reportable = reportable;
        }

        public final Throwable getThrowable() {
            return this.throwable;
        }

        public final String getMessage() {
            return this.message;
        }

        public final boolean isReportable() {
            return this.reportable;
        }
    }

    public static final class ResetEvent extends AnalyticsEvent {
        public static final ResetEvent INSTANCE = new ResetEvent();

        private ResetEvent() {
            super(null);
        }
    }

    /**
     * Groups the screenshot lifecycle events: CommonAnalyticsCollector counts the captured and
     * dropped ones, while ProductAnalyticsCollector reacts to OnConfigurationChanged.
     */
    public static abstract class ScreenshotEvent extends AnalyticsEvent {

        public ScreenshotEvent(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private ScreenshotEvent() {
            super(null);
        }

        public static final class OnConfigurationChanged extends ScreenshotEvent {
            public static final OnConfigurationChanged INSTANCE = new OnConfigurationChanged();

            private OnConfigurationChanged() {
                super(null);
            }
        }

        public static final class ScreenshotCapturedEvent extends ScreenshotEvent {
            public static final ScreenshotCapturedEvent INSTANCE = new ScreenshotCapturedEvent();

            private ScreenshotCapturedEvent() {
                super(null);
            }
        }

        public static final class ScreenshotDroppedEvent extends ScreenshotEvent {
            public static final ScreenshotDroppedEvent INSTANCE = new ScreenshotDroppedEvent();

            private ScreenshotDroppedEvent() {
                super(null);
            }
        }
    }
}
