package ai.belmetor.library.visualusersteps;

/** A repro capturing part (steps or screenshots) that turns itself on or off by the repro settings. */
public interface ReproCapturingProxy {
    void evaluate(ReproConfigurationsProvider configurations);
}
