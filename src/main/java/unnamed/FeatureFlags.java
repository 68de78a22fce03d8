/*
 * Reads and writes the feature-request screens' settings in one private SharedPreferences file
 * opened from the Belmetor application context. It holds the email toggles, the saved tab, the
 * feature ids this install voted for and a per-install UUID. Every call reopens the preferences,
 * and writes use apply, so they return at once and are saved asynchronously.
 */
package unnamed;

import ai.belmetor.library.Belmetor;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The feature-request screens' saved choices. */
public final class FeatureFlags {
    private static final FeatureFlags INSTANCE = new FeatureFlags();

    private FeatureFlags() {
    }

    public static FeatureFlags getInstance() {
        return INSTANCE;
    }

    public boolean isEmailEnabled() {
        return preferences().getBoolean("email_enabled", true);
    }

    public boolean isEmailRequired() {
        return preferences().getBoolean("email_required", true);
    }

    // Whether the name and email the user typed are kept for the next form.
    public boolean isUserInfoStorageEnabled() {
        return preferences().getBoolean("user_info_storage", true);
    }

    private static SharedPreferences preferences() {
        return Belmetor.getApplicationContext().getSharedPreferences("belmetor_features_request", Context.MODE_PRIVATE);
    }

    public static int getSavedTab() {
        // Defaults to position 1 when no tab was saved.
        return preferences().getInt("selected_sort", 1);
    }

    public static void saveSelectedTab(int position) {
        preferences().edit().putInt("selected_sort", position).apply();
    }

    public static boolean isVoted(long featureId) {
        // Votes are stored as decimal strings of the id, so feature 42 is kept as "42".
        return preferences().getStringSet("voted", java.util.Collections.emptySet()).contains(String.valueOf(featureId));
    }

    public static void setVoted(long featureId, boolean voted) {
        // A copy is needed because the set returned by getStringSet must not be modified in place.
        java.util.Set<String> ids = new java.util.HashSet<>(preferences().getStringSet("voted", java.util.Collections.emptySet()));
        if (voted) {
            ids.add(String.valueOf(featureId));
        } else {
            ids.remove(String.valueOf(featureId));
        }
        preferences().edit().putStringSet("voted", ids).apply();
    }

    // Identifies the features this install posted.
    public static String getUserUuid() {
        String uuid = preferences().getString("user_uuid", null);
        // Created and stored on the first call; later calls return the stored value unchanged.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences().edit().putString("user_uuid", uuid).apply();
        }
        return uuid;
    }
}
