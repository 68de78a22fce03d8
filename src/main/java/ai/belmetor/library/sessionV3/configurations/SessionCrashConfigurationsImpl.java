package ai.belmetor.library.sessionV3.configurations;

import ai.belmetor.library.core.InstabugCore;

/**
 * Reads the v3 session switch from the core on every call, so a configuration change applies to
 * the next check.
 */
public final class SessionCrashConfigurationsImpl implements SessionConfigurationChecker, IBGSessionCrashesConfigurations {
    public static final SessionCrashConfigurationsImpl INSTANCE = new SessionCrashConfigurationsImpl();

    private SessionCrashConfigurationsImpl() {
    }

    @Override
    public boolean isV3SessionEnabled() {
        return InstabugCore.isV3SessionEnabled();
    }
}
