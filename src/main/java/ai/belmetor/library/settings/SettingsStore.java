package ai.belmetor.library.settings;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.internal.sharedpreferences.CorePrefPropertyKt;

import android.content.SharedPreferences;

/**
 * Removes stored settings: single keys of the core preferences, and the stored state of a
 * percentage feature. Null while the SDK has no application context.
 */
public final class SettingsStore {
    private static SettingsStore instance;

    private SettingsStore() {
    }

    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            if (Belmetor.getApplicationContext() == null) {
                return null;
            }
            instance = new SettingsStore();
        }
        return instance;
    }

    /**
     * Afterwards a read of the key gets its default again.
     */
    public void remove(String key) {
        SharedPreferences preferences = CorePrefPropertyKt.getCorePreferences();
        if (preferences != null) {
            preferences.edit().remove(key).apply();
        }
    }

    /**
     * Drops the feature's stored rollout state and turns it off, so the next remote value rolls
     * it out afresh.
     */
    public void reset(String featureName) {
        SettingsManager settingsManager = SettingsManager.getInstance();
        if (settingsManager != null) {
            settingsManager.savePercentageFeature(featureName, null);
            settingsManager.setFeatureEnabled(featureName, false);
        }
    }
}
