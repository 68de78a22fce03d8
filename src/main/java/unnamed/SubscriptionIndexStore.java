/*
 * Stores tokens and credentials as strings in a private SharedPreferences file, one entry per key,
 * behind one lazily created shared instance.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device-local SubscriptionIndex, kept in a private preferences file.
 */
public class SubscriptionIndexStore extends SubscriptionIndex {

    public static SubscriptionIndexStore instance;

    public final SharedPreferences prefs;

    /**
     * Synchronized so that concurrent first calls create only one store; the context passed on
     * later calls is ignored.
     */
    public static synchronized SubscriptionIndexStore getInstance(Context context) {
        if (instance == null) {
            instance = new SubscriptionIndexStore(context);
        }
        return instance;
    }

    public SubscriptionIndexStore(Context context) {
        // Keeps the application context, so this long-lived object holds no activity.
        prefs = context.getApplicationContext().getSharedPreferences("secure_tokens", Context.MODE_PRIVATE);
    }

    @Override
    public String getToken(String key) {
        // Returns null when the key has no entry.
        return prefs.getString(key, null);
    }

    @Override
    public void setToken(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public void removeToken(String key) {
        prefs.edit().remove(key).apply();
    }
}
