/*
 * Counts configuration switches that turned repro features off and merges those counts into the
 * screenshot analytics of a wrapped holder. On each OnConfigurationChanged event,
 * handleConfigurations compares the current flags with the values remembered from the previous
 * call. It adds one to an error-code counter for each switch from enabled to disabled.
 * getAnalytics takes the wrapped holder's analytics, or an empty set when repro screenshots are
 * disabled, and overlays productErrors on its error codes. A ResetEvent clears the counters and
 * sets every remembered flag back to true.
 */
package ai.belmetor.library.screenshot.analytics;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber;
import ai.belmetor.library.visualusersteps.ReproConfigurationsProvider;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProductAnalyticsCollector implements ScreenshotsAnalyticsHolder, Subscriber<AnalyticsEvent> {

    private final ScreenshotsAnalyticsHolder analyticsHolder;
    private final ReproConfigurationsProvider reproConfigurations;
    /**
     * Insertion-ordered counters keyed by error code; callers can reach them through
     * getProductErrors, and getAnalytics merges them into every result.
     */
    private final Map<String, AtomicInteger> productErrors;

    /**
     * These remember the last seen flag values; starting them at true means a feature that is
     * already off at the first check is counted once.
     */
    private boolean previousReproScreenshotsAvailable;
    private boolean previousReproScreenshotsEnabled;
    private boolean previousReproStepsEnabled;
    private boolean previousIsFeatureAvailable;

    public ProductAnalyticsCollector(ScreenshotsAnalyticsHolder analyticsHolder, ReproConfigurationsProvider reproConfigurations) {
        analyticsHolder.getClass();
        reproConfigurations.getClass();

        this.analyticsHolder = analyticsHolder;
        this.reproConfigurations = reproConfigurations;
        this.productErrors = new LinkedHashMap<>();

        previousReproStepsEnabled = true;
        previousReproScreenshotsEnabled = true;
        previousReproScreenshotsAvailable = true;
        previousIsFeatureAvailable = true;
    }

    /**
     * A proxy auth id of 1 picks the BR_ code and any other value the CR_ code; the two methods
     * below follow the same rule.
     */
    private final String adjustRSADisabledBEErrorCodes(int proxyAuthId) {
        return proxyAuthId == 1 ? ScreenshotsErrorCodes.BR_RSA_DISABLED_BE : ScreenshotsErrorCodes.CR_RSA_DISABLED_BE;
    }

    private final String adjustReproStepsDisabledSDKErrorCodes(int proxyAuthId) {
        return proxyAuthId == 1 ? ScreenshotsErrorCodes.BR_REPRO_STEPS_DISABLED_SDK : ScreenshotsErrorCodes.CR_REPRO_STEPS_DISABLED_SDK;
    }

    private final String adjustScreenShotDisabledSDKErrorCodes(int proxyAuthId) {
        return proxyAuthId == 1 ? ScreenshotsErrorCodes.BR_SCREENSHOTS_DISABLED_SDK : ScreenshotsErrorCodes.CR_SCREENSHOTS_DISABLED_SDK;
    }

    /**
     * Counts one drop from enabled (previouslyEnabled) to disabled (enabled) under errorCode and returns enabled as the next
     * previous value. True then false adds 1, and false then false adds nothing.
     */
    private final boolean updateFeatureState(boolean enabled, boolean previouslyEnabled, String errorCode) {
        if (!enabled && previouslyEnabled) {
            Map<String, AtomicInteger> map = productErrors;
            AtomicInteger atomicInteger = map.get(errorCode);
            if (atomicInteger == null) {
                atomicInteger = new AtomicInteger();
                map.put(errorCode, atomicInteger);
            }
            atomicInteger.incrementAndGet();
        }
        return enabled;
    }

    @Override // ai.belmetor.library.screenshot.analytics.ScreenshotsAnalyticsHolder
    public ScreenshotAnalytics getAnalytics() {
        ScreenshotAnalytics analytics;
        // With repro screenshots disabled, the wrapped counts are ignored and only product errors
        // appear in the result.
        if (this.reproConfigurations.isReproScreenshotsEnabled()) {
            analytics = this.analyticsHolder.getAnalytics();
        } else {
            analytics = new ScreenshotAnalytics(null, null, null, 7, null);
        }
        // putAll replaces any code of the same name from the wrapped holder, so a product error
        // count wins over a captured one.
        analytics.adjustErrorCodes(this.productErrors);
        return analytics;
    }

    public final void handleConfigurations() {
        // The repro steps flag is updated first because the screenshots check below runs only
        // while repro steps are on.
        this.previousIsFeatureAvailable = updateFeatureState(InstabugCore.isFeatureAvailable("REPRO_STEPS"), this.previousIsFeatureAvailable, ScreenshotsErrorCodes.REPRO_STEPS_DISABLED_BE);
        this.previousReproStepsEnabled = updateFeatureState(this.reproConfigurations.isReproStepsEnabledSDK(), this.previousReproStepsEnabled, adjustReproStepsDisabledSDKErrorCodes(this.reproConfigurations.getReproProxyAuthId()));
        if (this.previousReproStepsEnabled) {
            // The return value is not stored; the remembered screenshots flag is set on the next
            // line whether or not this check ran. Example: with steps off and screenshots going
            // from true to false, nothing is added here and the flag still becomes false. Turning
            // steps back on later then counts no drop for screenshots.
            updateFeatureState(this.reproConfigurations.isReproScreenShotsEnabledSDK(), this.previousReproScreenshotsEnabled, adjustScreenShotDisabledSDKErrorCodes(this.reproConfigurations.getReproProxyAuthId()));
        }
        this.previousReproScreenshotsEnabled = this.reproConfigurations.isReproScreenShotsEnabledSDK();
        this.previousReproScreenshotsAvailable = updateFeatureState(this.reproConfigurations.isReproScreenshotsAvailable(), this.previousReproScreenshotsAvailable, adjustRSADisabledBEErrorCodes(this.reproConfigurations.getReproProxyAuthId()));
    }

    @Override // ai.belmetor.library.core.eventbus.eventpublisher.Subscriber
    public void onNewEvent(AnalyticsEvent analyticsEvent) {
        analyticsEvent.getClass();

        if (analyticsEvent instanceof AnalyticsEvent.ScreenshotEvent.OnConfigurationChanged) {
            handleConfigurations();
        }
        if (analyticsEvent instanceof AnalyticsEvent.ResetEvent) {
            // Clearing in place keeps the map returned earlier by getProductErrors current, and
            // the flags go back to true as in a new instance.
            this.productErrors.clear();
            this.previousIsFeatureAvailable = true;
            this.previousReproStepsEnabled = true;
            this.previousReproScreenshotsEnabled = true;
            this.previousReproScreenshotsAvailable = true;
        }
    }

    public final Map<String, AtomicInteger> getProductErrors() {
        return this.productErrors;
    }
}
