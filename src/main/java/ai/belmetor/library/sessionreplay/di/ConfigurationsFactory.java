package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations;

import unnamed.LambdaBase;
import unnamed.Producer;

final class ConfigurationsFactory extends LambdaBase implements Producer {
    public static final ConfigurationsFactory instance = new ConfigurationsFactory();

    public ConfigurationsFactory() {
        super(0);
    }

    /**
     * Nearly every other build reads this single configurations object, so it is usually the first
     * value built.
     */
    @Override
    public final SessionReplayConfigurations invoke() {
        return SessionReplayConfigurations.factory.create();
    }
}
