package ai.belmetor.library.networkv2.authorization.ispx;

import ai.belmetor.library.internal.sdkexperiments.ExperimentSource;
import ai.belmetor.library.internal.sdkexperiments.SigningExperiment;
import ai.belmetor.library.percentagefeatures.PercentageFeatureUpdater;
import ai.belmetor.library.settings.SettingsManager;

import java.util.Objects;

import org.json.JSONObject;

/**
 * The signing experiment, rolled out as a percentage feature: the settings carry the share of
 * devices for which it is on. Like the SDK's other experiments, a device it is on for uses the
 * fallback implementation; every other device uses the regular one.
 */
public final class IspxSigningExperiment implements SigningExperiment {
    private static final String FEATURE_NAME = "ISPX_SIGNING_EXPERIMENT";
    private static final String SETTINGS_KEY = "ispx_signing_experiment";

    private final ExperimentSource<SigningImplementation> source = new ExperimentSource<SigningImplementation>() {
        @Override
        public SigningImplementation getValue() {
            return SigningImplementation.ISPX;
        }

        @Override
        public SigningImplementation getFallback() {
            return SigningImplementation.LEGACY;
        }
    };

    /**
     * A missing or non-numeric share reads as 0, which turns the experiment off.
     */
    @Override
    public void apply(JSONObject settings) {
        Objects.requireNonNull(settings, "settings");
        PercentageFeatureUpdater.updatePercentageFeature(FEATURE_NAME, settings.optDouble(SETTINGS_KEY, 0.0));
    }

    /**
     * Read from the stored state on each call, so it follows the last applied settings.
     */
    @Override
    public SigningImplementation getImplementation() {
        SettingsManager settingsManager = SettingsManager.getInstance();
        boolean enabled = settingsManager != null && settingsManager.isFeatureEnabled(FEATURE_NAME, false);
        return enabled ? source.getFallback() : source.getValue();
    }
}
