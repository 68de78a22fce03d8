package ai.belmetor.library.visualusersteps.manual.configuration;

import ai.belmetor.library.featuresflags.configs.ConfigsHandler;

import org.json.JSONObject;

/** Reads the manual user steps availability from the backend's feature flags. */
public final class ManualUserStepsFeatureFlags implements ConfigsHandler {
    private static final String KEY = "manual_user_steps";

    private final ManualUserStepsConfigurationProvider configurationProvider;

    public ManualUserStepsFeatureFlags(ManualUserStepsConfigurationProvider configurationProvider) {
        this.configurationProvider = configurationProvider;
    }

    /** A missing key leaves manual user steps available. */
    @Override
    public void applyConfigs(JSONObject configsJson) {
        configurationProvider.setManualUserStepsAvailable(configsJson.optBoolean(KEY, true));
    }

    @Override
    public void reset() {
        configurationProvider.setManualUserStepsAvailable(true);
    }
}
