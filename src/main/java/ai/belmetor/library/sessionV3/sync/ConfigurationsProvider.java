package ai.belmetor.library.sessionV3.sync;

import ai.belmetor.library.sessionV3.configurations.SessionConfigurationChecker;
import ai.belmetor.library.sessionV3.di.SessionServiceLocator;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Function0 for the dispatcher's configuration checker. Its isEnabled result gates every filter
 * run, and each call fetches it from the service locator.
 */
final class ConfigurationsProvider extends Lambda implements Function0 {

    public static final ConfigurationsProvider INSTANCE = new ConfigurationsProvider();

    public ConfigurationsProvider() {
        super(0);
    }

    @Override
    public final SessionConfigurationChecker invoke() {
        return SessionServiceLocator.getCrashConfigurationsProvider();
    }
}
