package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations2;
import ai.belmetor.library.util.Predicate;

public abstract class SessionReplayHelper {
    public static final boolean isEnabled(SessionReplayConfigurations2 sessionReplayConfigurations) {
        return readEnabledFlag(sessionReplayConfigurations);
    }

    /**
     * The predicate must accept a CaptureInput, as CaptureEligibilityChecker does.
     */
    public static final boolean checkEligibility(Predicate eligibilityChecker, int source, long lastLogTime) {
        return eligibilityChecker.invoke(new CaptureEligibilityChecker.CaptureInput(source, lastLogTime));
    }

    private static final boolean readEnabledFlag(SessionReplayConfigurations2 sessionReplayConfigurations) {
        // Only the exact value 1 means enabled. Every other value, including 2 or -1, means
        // disabled.
        return sessionReplayConfigurations.getSessionReplayEnabled() == 1;
    }
}
