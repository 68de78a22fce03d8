package ai.belmetor.library.networkv2.limitation;

import ai.belmetor.library.Belmetor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps one feature's rate limit state in shared preferences: when its last request started and
 * for how many seconds after that the backend asked the SDK to stop sending.
 */
public final class RateLimitedFeatureHolder implements RateLimitationSettings {

    private static final String PREFERENCES_NAME = "ibg_rate_limitation";

    private final RateLimitedFeature feature;

    public RateLimitedFeatureHolder(RateLimitedFeature feature) {
        this.feature = feature;
    }

    private SharedPreferences preferences() {
        Context context = Belmetor.getApplicationContext();
        return context != null ? context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE) : null;
    }

    private String limitedUntilKey() {
        return feature.getFeatureName() + "_limited_until";
    }

    private String lastRequestKey() {
        return feature.getFeatureName() + "_last_request_started_at";
    }

    @Override
    public boolean isRateLimited() {
        SharedPreferences preferences = preferences();
        if (preferences == null) {
            return false;
        }
        long limitedForMillis = preferences.getInt(limitedUntilKey(), 0) * 1000L;
        long startedAt = preferences.getLong(lastRequestKey(), 0L);
        return limitedForMillis > 0 && System.currentTimeMillis() < startedAt + limitedForMillis;
    }

    /**
     * @param limitedUntil the period in seconds, counted from the last request start, during which
     *                     no request is sent
     */
    @Override
    public void setLimitedUntil(int limitedUntil) {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().putInt(limitedUntilKey(), limitedUntil).apply();
        }
    }

    @Override
    public void setLastRequestStartedAt(long startedAt) {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().putLong(lastRequestKey(), startedAt).apply();
        }
    }
}
