package ai.belmetor.library.sessionV3.cache;

import ai.belmetor.library.featuresflags.managers.FeatureFlagsManager;
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager;

/**
 * Works on the feature flags manager's flags and the session database it is built with.
 */
public final class SessionFeaturesFlagsCacheManagerImpl implements SessionFeaturesFlagsCacheManager {
    private final FeatureFlagsManager featureFlagsManager;
    private final IBGDbManager dbManager;

    public SessionFeaturesFlagsCacheManagerImpl(FeatureFlagsManager featureFlagsManager, IBGDbManager dbManager) {
        this.featureFlagsManager = featureFlagsManager;
        this.dbManager = dbManager;
    }
}
