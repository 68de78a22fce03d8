package ai.belmetor.library.sessionV3.configurations;

/**
 * Holds the rating dialog detection configuration. Detection is on by default; the custom store
 * rating mode is off until configured.
 */
public final class FeatureConfigurationImpl implements FeatureConfiguration {
    public static final FeatureConfigurationImpl INSTANCE = new FeatureConfigurationImpl();

    private volatile boolean enabled = true;
    private volatile boolean customStoreRatingEnabled = false;
    private volatile long customStoreRatingInterval = 0L;

    private FeatureConfigurationImpl() {
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isCustomStoreRatingEnabled() {
        return customStoreRatingEnabled;
    }

    @Override
    public long customStoreRatingInterval() {
        return customStoreRatingInterval;
    }
}
