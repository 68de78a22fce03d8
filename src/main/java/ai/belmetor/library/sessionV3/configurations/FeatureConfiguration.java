package ai.belmetor.library.sessionV3.configurations;

/**
 * Remote configuration of rating dialog detection.
 */
public interface FeatureConfiguration {
    boolean isEnabled();

    boolean isCustomStoreRatingEnabled();

    /**
     * Milliseconds after a custom store rating call during which a dialog still counts as its
     * result.
     */
    long customStoreRatingInterval();
}
