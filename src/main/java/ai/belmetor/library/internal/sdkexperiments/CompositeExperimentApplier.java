/*
 * Fans one settings JSON object out to a list of ExperimentApplier instances, calling each in list
 * order with that same object.
 */
package ai.belmetor.library.internal.sdkexperiments;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public final class CompositeExperimentApplier implements ExperimentApplier {
    private final List<ExperimentApplier> applicators;

    public CompositeExperimentApplier(List<ExperimentApplier> applicators) {
        Objects.requireNonNull(applicators, "applicators");
        // The list is stored as given, not copied, so later changes the caller makes to it alter
        // which appliers run.
        this.applicators = applicators;
    }

    @Override
    public void apply(JSONObject settings) {
        Objects.requireNonNull(settings, "settings");
        for (
                ExperimentApplier applicator : applicators) {
            applicator.apply(settings);
        }
    }
}
