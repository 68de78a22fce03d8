package ai.belmetor.library.internal.sdkexperiments;

import org.json.JSONObject;

/**
 * Applies the experiments part of the settings the SDK receives.
 */
public interface ExperimentApplier {
    void apply(JSONObject settings);
}
