package ai.belmetor.library.sessionV3.cache;

/**
 * Storage of the feature flags attached to v3 sessions.
 */
public interface SessionFeaturesFlagsCacheManager {
}
