package ai.belmetor.library.visualusersteps;

/** Adds repro steps that the app asks for itself, rather than ones the SDK tracks. */
public interface ReproStepsManualCaptor {
    /** Adds the step when manual user steps are available and the last one was long enough ago. */
    void captureManualStep(String screenName, String label);
}
