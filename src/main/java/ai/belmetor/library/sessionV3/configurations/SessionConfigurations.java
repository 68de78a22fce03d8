package ai.belmetor.library.sessionV3.configurations;

/**
 * General v3 session configuration.
 */
public interface SessionConfigurations {
}
