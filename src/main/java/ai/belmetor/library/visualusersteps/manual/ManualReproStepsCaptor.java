/*
 * Filters manual steps twice before passing them on as repro steps: first by the backend's
 * availability flag, then by the cool-down throttle. A dropped step is only logged, at verbose
 * level.
 */
package ai.belmetor.library.visualusersteps.manual;

import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.CoolDownThrottle;
import ai.belmetor.library.visualusersteps.ReproStepsCapturingProxy;
import ai.belmetor.library.visualusersteps.ReproStepsManualCaptor;
import ai.belmetor.library.visualusersteps.manual.configuration.ManualUserStepsConfigurationProvider;

/**
 * Adds manual steps to the repro steps while the backend makes manual user steps available. The
 * throttle drops a step that comes within its cool-down of the previous one.
 */
public final class ManualReproStepsCaptor implements ReproStepsManualCaptor {
    private final ReproStepsCapturingProxy reproStepsProxy;
    private final ManualUserStepsConfigurationProvider configurationProvider;
    private final CoolDownThrottle throttle;

    public ManualReproStepsCaptor(ReproStepsCapturingProxy reproStepsProxy,
                                  ManualUserStepsConfigurationProvider configurationProvider,
                                  CoolDownThrottle throttle) {
        this.reproStepsProxy = reproStepsProxy;
        this.configurationProvider = configurationProvider;
        this.throttle = throttle;
    }

    /**
     * Synchronized, so concurrent calls check availability and the throttle one at a time.
     */
    @Override
    public synchronized void captureManualStep(String screenName, String label) {
        if (!configurationProvider.isManualUserStepsAvailable()) {
            BelmetorSDKLogger.v("BELMETOR-Core", "Manual user steps aren't available, step dropped");
            return;
        }
        // The throttle is consulted only for steps that passed the availability check.
        if (!throttle.validateCoolDownPeriodHasPassed()) {
            BelmetorSDKLogger.v("BELMETOR-Core", "Manual user step came too soon after the last one, step dropped");
            return;
        }
        // The screen name serves as both the step's screenshot name and its title; manual steps
        // carry no text.
        reproStepsProxy.addVisualUserStep(screenName, label, screenName, null);
    }
}
