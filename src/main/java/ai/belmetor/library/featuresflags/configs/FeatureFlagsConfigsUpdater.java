/*
 * Applies the "feature_flags" section of a configuration response. It stores the mode, limit and
 * character limit in the provider, then either clears or refreshes the manager's flags depending
 * on the stored mode.
 */
package ai.belmetor.library.featuresflags.configs;

import org.json.JSONObject;

import ai.belmetor.library.featuresflags.managers.FeatureFlagsManager;

public final class FeatureFlagsConfigsUpdater implements ConfigsHandler {
    private final FeatureFlagsConfigsProvider configsProvider;
    private final FeatureFlagsManager featureFlagsManager;

    public FeatureFlagsConfigsUpdater(FeatureFlagsConfigsProvider configsProvider, FeatureFlagsManager featureFlagsManager) {
        this.configsProvider = configsProvider;
        this.featureFlagsManager = featureFlagsManager;
    }

    @Override
    public void applyConfigs(JSONObject configsJson) {
        JSONObject ffConfigs = configsJson.optJSONObject("feature_flags");

        // A missing section, or a missing or unparsable field, falls back to the same defaults as
        // the provider: mode 2, limit 200, char_limit 70.
        configsProvider.setMode(ffConfigs != null ? ffConfigs.optInt("mode", 2) : 2);
        configsProvider.setStoreLimit(ffConfigs != null ? ffConfigs.optInt("limit", 200) : 200);
        configsProvider.setCharLimit(ffConfigs != null ? ffConfigs.optInt("char_limit", 70) : 70);

        // Mode 0 clears the stored flags, any other mode refreshes them
        int mode = configsProvider.getMode();
        // The mode is read back from the provider after being set, so the decision follows what
        // was stored, and exactly one of the two branches below runs.
        Integer modeOrNull = mode != 0 ? null : mode;
        if (modeOrNull != null) {
            featureFlagsManager.clearFeatureFlags();
        }

        if (modeOrNull == null) {
            featureFlagsManager.refreshFeatureFlags();
        }
    }

    @Override
    public void reset() {
        // Reset is a no-op; the stored mode and limits are not restored.
        ConfigsHandler.DefaultImpls.reset(this);
    }
}
