package ai.belmetor.library.sessionreplay.configurations;

import ai.belmetor.library.visualusersteps.ReproRuntimeConfigurationsHandler;

public interface SessionReplayConfigurations extends SessionReplayConfigurations2, SessionReplayConfigurationsProvider, ReproRuntimeConfigurationsHandler, SdkEnabledConfig {

    final class Factory2 {
        static final Factory2 INSTANCE = new Factory2();

        private Factory2() {
        }

        public final SessionReplayConfigurations create() {
            return new DefaultSessionReplayConfigurations();
        }
    }
    /**
     * Shared factory. Each create() call returns a new DefaultSessionReplayConfigurations, so
     * in-memory flags are not shared between instances.
     */
    SessionReplayConfigurations.Factory2 factory = SessionReplayConfigurations.Factory2.INSTANCE;

    public void applyConfigurations(String configurations);

    /**
     * The session replay screenshots are captured: runtime, backend and repro switches all on.
     */
    boolean isScreenshotsEnabled();

    /**
     * The SDK tracks user interactions (the "TRACK_USER_STEPS" feature).
     */
    boolean isUserInteractionsEnabled();

    /**
     * The SDK reports crashes (the "CRASH_REPORTING" feature).
     */
    boolean isCrashesEnabled();

    /**
     * Sessions v3 run.
     */
    boolean isSessionsEnabled();

    /**
     * Feature flags are kept, that is their mode is not FFMode.DISABLED.
     */
    boolean isFeatureFlagsEnabled();
}
