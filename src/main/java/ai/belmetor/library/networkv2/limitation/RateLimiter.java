package ai.belmetor.library.networkv2.limitation;

import ai.belmetor.library.networkv2.RequestException;
import ai.belmetor.library.util.BelmetorSDKLogger;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

/**
 * Applies the backend's rate limit (HTTP 429 with a "period" in seconds) to one feature's sync
 * requests. While limited, data that would have been sent is handed to onLimited instead, which
 * typically drops it.
 */
public final class RateLimiter {

    private static final int RATE_LIMITED_CODE = 429;

    private final RateLimitationSettings settings;
    private final Function1 onLimited;
    private final RateLimitedFeature feature;

    public RateLimiter(RateLimitationSettings settings, Function1 onLimited, RateLimitedFeature feature) {
        this.settings = settings;
        this.onLimited = onLimited;
        this.feature = feature;
    }

    /**
     * Returns true and hands data to onLimited while the feature is rate limited; otherwise
     * records the start of a new request and returns false.
     */
    public boolean applyIfPossible(Object data) {
        if (settings.isRateLimited()) {
            onLimited.invoke(data);
            BelmetorSDKLogger.d("BELMETOR-Core", feature.getFeatureName() + " request skipped, the feature is rate limited");
            return true;
        }
        settings.setLastRequestStartedAt(System.currentTimeMillis());
        return false;
    }

    /**
     * Returns true when the error is the backend's rate limit response; the limit period is then
     * stored and data is handed to onLimited.
     */
    public boolean inspect(Throwable error, Object data) {
        if (!(error instanceof RequestException) || ((RequestException) error).getRequestCode() != RATE_LIMITED_CODE) {
            return false;
        }
        int period = periodOf(error.getMessage());
        settings.setLimitedUntil(period);
        onLimited.invoke(data);
        BelmetorSDKLogger.w("BELMETOR-Core", "You've reached the maximum number of " + feature.getFeatureName()
                + " requests in " + period + " seconds");
        return true;
    }

    /** Clears the limit after a request succeeded. */
    public void reset() {
        settings.setLimitedUntil(0);
    }

    private static int periodOf(String response) {
        if (response == null) {
            return 0;
        }
        try {
            return new JSONObject(response).optInt("period", 0);
        } catch (Exception exception) {
            return 0;
        }
    }

    /** Builds a limiter that keeps the feature's limit state in shared preferences. */
    public static final class Factory {

        private Factory() {
        }

        public static RateLimiter create(RateLimitedFeature feature, Function1 onLimited) {
            return new RateLimiter(new RateLimitedFeatureHolder(feature), onLimited, feature);
        }
    }
}
