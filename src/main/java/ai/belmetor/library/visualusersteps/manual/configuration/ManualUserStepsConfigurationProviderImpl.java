package ai.belmetor.library.visualusersteps.manual.configuration;

/** Holds the availability in memory; it is on until the backend's configuration says otherwise. */
public final class ManualUserStepsConfigurationProviderImpl implements ManualUserStepsConfigurationProvider {
    private volatile boolean available = true;

    @Override
    public boolean isManualUserStepsAvailable() {
        return available;
    }

    @Override
    public void setManualUserStepsAvailable(boolean available) {
        this.available = available;
    }
}
