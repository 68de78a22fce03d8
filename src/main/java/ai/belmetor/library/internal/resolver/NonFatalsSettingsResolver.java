/*
 * Holds non-fatal crash settings in a lazily created singleton backed by the JSON string cached in
 * SettingsManager. updateSettings writes incoming JSON to that cache. getSettings reparses the
 * cached string on every call and replaces the held model whenever a cached string exists.
 */
package ai.belmetor.library.internal.resolver;

import ai.belmetor.library.diagnostics.nonfatals.settings.NonFatalsSettingsModel;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.BelmetorSDKLogger;

import org.json.JSONObject;

public class NonFatalsSettingsResolver {

    private static NonFatalsSettingsResolver instance;
    private volatile NonFatalsSettingsModel settings;

    private NonFatalsSettingsModel parseSettings(JSONObject nonFatalSettingsJson) {
        // the parsed model is discarded; the current settings are returned
        new NonFatalsSettingsModel().fromJsonObject(nonFatalSettingsJson);
        return settings;
    }

    public void updateSettings(JSONObject nonFatalsSettingsJson) {
        // Null input drops the held model but leaves the cached string untouched, so the next
        // getSettings call reloads it from the cache.
        if (nonFatalsSettingsJson == null) {
            settings = null;
            return;
        }

        settings = parseSettings(nonFatalsSettingsJson);
        SettingsManager.getInstance().setNonFatalsFeatureSettings(nonFatalsSettingsJson.toString());
    }

    public synchronized static NonFatalsSettingsResolver getInstance() {
        if (instance == null) {
            instance = new NonFatalsSettingsResolver();
        }
        return instance;
    }

    /**
     * Loads the non-fatal crash settings from the cached settings
     *
     * @return non-fatal crashes settings model
     */
    public NonFatalsSettingsModel getSettings() {
        // When the cache is empty or parsing fails, the currently held model is returned; a
        // failure is logged, not thrown.
        try {
            String cachedSettings = SettingsManager.getInstance().getNonFatalsFeatureSettings();
            if (cachedSettings != null) {
                NonFatalsSettingsModel nonFatalsSettingsModel = new NonFatalsSettingsModel();
                nonFatalsSettingsModel.fromJson(cachedSettings);
                settings = nonFatalsSettingsModel;
            }
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Something went wrong while getting NonFatals settings", e);
        }
        return settings;
    }

}
