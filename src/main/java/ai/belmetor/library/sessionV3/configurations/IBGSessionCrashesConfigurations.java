package ai.belmetor.library.sessionV3.configurations;

/**
 * Crash-related session configuration, exposed by the same object as SessionConfigurationChecker.
 */
public interface IBGSessionCrashesConfigurations {
}
