/*
 * Keeps the logging feature settings in a lazily created singleton. The constructor loads the
 * model from the JSON string cached by SettingsManager and records its disk-logging state in
 * diskLoggingEnabled. updateSettings replaces the model and writes the JSON, or null, back to that
 * cache. Through onSettingsChanged it then marks the model changed when its disk-logging state
 * differs from the recorded one, notifies BelmetorSDKLogger, and records the new state.
 */
package ai.belmetor.library.internal.resolver;

import ai.belmetor.library.model.LoggingSettingsModel;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.BelmetorSDKLogger;

import org.json.JSONObject;

public class LoggingSettingsResolver {

    private volatile LoggingSettingsModel settings;
    private static LoggingSettingsResolver instance;
    /**
     * Disk-logging state of the last applied settings; refreshDiskLogging compares against it
     * before refreshEnabledFlag overwrites it.
     */
    private boolean diskLoggingEnabled;

    // marks the settings as changed when their disk logging state differs from the cached flag
    private void refreshDiskLogging(LoggingSettingsModel settings) {
        if (settings != null) {
            settings.setChanged(diskLoggingEnabled != settings.isDiskLoggingEnabled());
        }
    }

    private void onSettingsChanged(LoggingSettingsModel settings) {
        if (settings != null) {
            // The changed mark must be computed before refreshEnabledFlag replaces the old state.
            // Example: recorded true and new model false gives setChanged(true), and only then
            // does the flag become false.
            refreshDiskLogging(settings);
            BelmetorSDKLogger.onDiskLoggingSettingsChanged(settings);
            refreshEnabledFlag();
        }
    }

    public LoggingSettingsModel getSettings() {
        return settings;
    }

    private LoggingSettingsResolver() {
        loadCachedSettings();
        refreshEnabledFlag();
    }

    public static synchronized LoggingSettingsResolver getInstance() {
        if (instance == null) {
            instance = new LoggingSettingsResolver();
        }
        return instance;
    }

    private void loadCachedSettings() {
        try {
            // Loads only when no model is held yet. A missing cache entry leaves settings null,
            // and a parse failure is logged, not thrown.
            if (settings == null) {
                String cachedSettings = SettingsManager.getInstance().getLoggingFeatureSettings();
                if (cachedSettings != null) {
                    LoggingSettingsModel loggingSettingsModel = new LoggingSettingsModel();
                    loggingSettingsModel.fromJson(cachedSettings);
                    this.settings = loggingSettingsModel;
                }
            }
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-Core", e.toString(), e);
        }
    }

    // refreshes the cached boolean based on the current settings
    private void refreshEnabledFlag() {
        diskLoggingEnabled = settings != null && settings.isDiskLoggingEnabled();
    }

    public void updateSettings(JSONObject loggerSettingsJson) {
        // Null input resets to a freshly constructed model, runs the change handling on it, then
        // stores null in the cache.
        if (loggerSettingsJson == null) {
            settings = new LoggingSettingsModel();
            onSettingsChanged(settings);
            SettingsManager.getInstance().setLoggingFeatureSettings(null);
            return;
        }

        // The parsed model is assigned before the raw JSON string is cached, and the change
        // handling then runs on that model.
        settings = parseSettings(loggerSettingsJson);
        SettingsManager.getInstance().setLoggingFeatureSettings(loggerSettingsJson.toString());
        if (settings != null) {
            onSettingsChanged(settings);
        }
    }

    /**
     * Parses the logging settings.
     *
     * @param loggingSettingsJson settings in json format
     * @return model for that json
     */
    private LoggingSettingsModel parseSettings(JSONObject loggingSettingsJson) {
        // A new model is filled from the JSON object, so the previously held model is never
        // mutated.
        LoggingSettingsModel loggingSettingsModel = new LoggingSettingsModel();
        loggingSettingsModel.fromJsonObject(loggingSettingsJson);
        return loggingSettingsModel;
    }

}
