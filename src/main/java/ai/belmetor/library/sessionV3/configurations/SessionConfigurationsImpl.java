/*
 * Single shared instance of the general v3 session configuration, which holds no state of its own.
 */
package ai.belmetor.library.sessionV3.configurations;

public final class SessionConfigurationsImpl implements SessionConfigurations {
    public static final SessionConfigurationsImpl INSTANCE = new SessionConfigurationsImpl();

    private SessionConfigurationsImpl() {
    }
}
