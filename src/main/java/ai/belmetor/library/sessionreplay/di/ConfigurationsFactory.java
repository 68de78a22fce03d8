/*
 * Supplies the single shared SessionReplayConfigurations by calling the configurations' own
 * factory once through the configurations lazy; most other factories here read it through
 * getConfigurations, so it is built on first demand.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class ConfigurationsFactory extends Lambda implements Function0 {
    public static final ConfigurationsFactory instance = new ConfigurationsFactory();

    public ConfigurationsFactory() {
        super(0);
    }

    @Override
    public final SessionReplayConfigurations invoke() {
        return SessionReplayConfigurations.factory.create();
    }
}
