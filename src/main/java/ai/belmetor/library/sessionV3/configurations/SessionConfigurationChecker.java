package ai.belmetor.library.sessionV3.configurations;

/**
 * Whether v3 sessions are enabled for this app.
 */
public interface SessionConfigurationChecker {
    boolean isV3SessionEnabled();
}
