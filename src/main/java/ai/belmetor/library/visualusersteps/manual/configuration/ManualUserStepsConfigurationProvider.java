package ai.belmetor.library.visualusersteps.manual.configuration;

/** Whether the backend makes manual user steps available. */
public interface ManualUserStepsConfigurationProvider {
    boolean isManualUserStepsAvailable();

    void setManualUserStepsAvailable(boolean available);
}
