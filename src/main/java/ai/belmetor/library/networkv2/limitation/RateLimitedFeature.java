package ai.belmetor.library.networkv2.limitation;

/**
 * The features whose sync requests the backend can rate limit; each keeps its own limit state.
 */
public enum RateLimitedFeature {
    V3_SESSION("v3_sessions"),
    SESSION_REPLAY("session_replay");

    private final String featureName;

    RateLimitedFeature(String featureName) {
        this.featureName = featureName;
    }

    public String getFeatureName() {
        return featureName;
    }
}
