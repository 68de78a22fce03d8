/*
 * Static helpers that read the replay enabled flag from configuration and run an eligibility
 * predicate on a source and timestamp packed together.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations2;
import ai.belmetor.library.util.Predicate;

public abstract class SessionReplayHelper {
    public static final boolean isEnabled(SessionReplayConfigurations2 sessionReplayConfigurations) {
        return readEnabledFlag(sessionReplayConfigurations);
    }

    public static final boolean checkEligibility(Predicate eligibilityChecker, int source, long lastLogTime) {
        // Packs the arguments into a CaptureInput, so the predicate must accept that type, as
        // CaptureEligibilityChecker does.
        return eligibilityChecker.invoke(new CaptureEligibilityChecker.CaptureInput(source, lastLogTime));
    }

    private static final boolean readEnabledFlag(SessionReplayConfigurations2 sessionReplayConfigurations) {
        // Enabled only while the backend allows session replay and it is switched on at
        // runtime.
        return sessionReplayConfigurations.isEnabled();
    }
}
