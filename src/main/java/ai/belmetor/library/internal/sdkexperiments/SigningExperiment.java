package ai.belmetor.library.internal.sdkexperiments;

/**
 * The experiment that decides how the SDK signs its requests: it takes its configuration from the
 * settings it is applied to and returns the signing implementation that configuration selects.
 */
public interface SigningExperiment extends ExperimentApplier {
    Object getImplementation();
}
