package ai.belmetor.library.settings;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.model.BelmetorTheme;
import ai.belmetor.library.model.Report;
import ai.belmetor.library.percentagefeatures.PercentageFeature;
import ai.belmetor.library.percentagefeatures.PercentageFeaturePreferenceStrategy;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsManager {
    private static SettingsManager instance;
    private final SharedPreferences preferences;

    private SettingsManager(Context context) {
        preferences = context.getSharedPreferences("belmetor_settings", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        instance = new SettingsManager(context.getApplicationContext());
    }

    public static synchronized SettingsManager getInstance() {
        if (instance == null && Belmetor.getApplicationContext() != null) {
            init(Belmetor.getApplicationContext());
        }
        return instance;
    }

    public String getAppToken() {
        return preferences.getString("app_token", null);
    }

    /** The SDK's id of this installation's user, made on first use and kept. */
    public synchronized String getUserUuid() {
        String uuid = preferences.getString("user_uuid", null);
        if (uuid == null) {
            uuid = java.util.UUID.randomUUID().toString();
            preferences.edit().putString("user_uuid", uuid).apply();
        }
        return uuid;
    }

    public void setAppToken(String appToken) {
        preferences.edit().putString("app_token", appToken).apply();
    }

    public void setFirstSeen(long firstSeen) {
        preferences.edit().putLong("first_seen", firstSeen).apply();
    }

    public String getLastAppVersion() {
        return preferences.getString("last_app_version", null);
    }

    public void setLastAppVersion(String appVersion) {
        preferences.edit().putString("last_app_version", appVersion).apply();
    }

    public String getLoggingFeatureSettings() {
        return preferences.getString("logging_feature_settings", null);
    }

    public void setLoggingFeatureSettings(String settings) {
        preferences.edit().putString("logging_feature_settings", settings).apply();
    }

    /** Queue length above which the SDK's executors warn; 0 when none was received. */
    public long getQueueWarningThreshold() {
        return preferences.getLong("queue_warning_threshold", 0L);
    }

    /** Interval in milliseconds between checks of the executors' queues; 0 when none was received. */
    public long getQueueMonitoringInterval() {
        return preferences.getLong("queue_monitoring_interval", 0L);
    }

    public boolean isFeatureEnabled(String feature, boolean defaultValue) {
        return preferences.getBoolean(feature, defaultValue);
    }

    public void setFeatureEnabled(String feature, boolean enabled) {
        preferences.edit().putBoolean(feature, enabled).apply();
    }

    public boolean isFullscreen() {
        return preferences.getBoolean("fullscreen", false);
    }

    public void setFullscreen(boolean fullscreen) {
        preferences.edit().putBoolean("fullscreen", fullscreen).apply();
    }

    // The welcome message shows on its own once, after the SDK's first start.
    public boolean shouldAutoShowOnboarding() {
        return preferences.getBoolean("should_auto_show_onboarding", true);
    }

    public void setShouldAutoShowOnboarding(boolean show) {
        preferences.edit().putBoolean("should_auto_show_onboarding", show).apply();
    }

    public boolean isOnboardingShowing() {
        return preferences.getBoolean("onboarding_showing", false);
    }

    public void setOnboardingShowing(boolean showing) {
        preferences.edit().putBoolean("onboarding_showing", showing).apply();
    }

    // A report starts with a screenshot of the app's screen unless the app turned that off.
    public static boolean isInitialScreenShotAllowed() {
        return getInstance().preferences.getBoolean("initial_screenshot_allowed", true);
    }

    public boolean isScreenshotByMediaProjectionEnabled() {
        return preferences.getBoolean("screenshot_by_media_projection", false);
    }

    public int getPrimaryColor() {
        return SdkConfig.getInstance().getPrimaryColor();
    }

    public BelmetorTheme getIBGTheme() {
        return SdkConfig.getInstance().getTheme();
    }

    public void setIBGTheme(BelmetorTheme theme) {
        SdkConfig.getInstance().setTheme(theme);
    }

    public BelmetorColorTheme getTheme() {
        return SdkConfig.getInstance().getColorTheme();
    }

    public void setTheme(BelmetorColorTheme theme) {
        SdkConfig.getInstance().setColorTheme(theme);
    }

    public Report.OnReportCreatedListener getOnReportCreatedListener() {
        return SdkConfig.getInstance().getReportCreatedListener();
    }

    public void setOnReportCreatedListener(Report.OnReportCreatedListener listener) {
        SdkConfig.getInstance().setReportCreatedListener(listener);
    }

    // Whether the text of the app's views may be captured into user steps; on unless turned off.
    public boolean isViewsContentCaptureEnabled() {
        return preferences.getBoolean("views_content_capture_enabled", true);
    }

    // Whether the session that ended last ended with a crash.
    public boolean isCrashedSession() {
        return preferences.getBoolean("is_crashed_session", false);
    }

    // Whether an auto screen recording is running right now.
    public boolean isScreenCurrentlyRecorded() {
        return preferences.getBoolean("is_screen_currently_recorded", false);
    }

    // Whether dialogs (overlay root views) are part of the captured screen.
    public boolean getShouldCaptureDialog() {
        return preferences.getBoolean("should_capture_dialog", true);
    }

    // The platform the SDK runs under: 2 for a native Android app, other codes for the
    // cross-platform layers.
    public int getCurrentPlatform() {
        return preferences.getInt("current_platform", 2);
    }

    // The stored rollout state of a percentage feature; a fresh one (both values 0) when none.
    public PercentageFeature getPercentageFeature(String featureName) {
        return new PercentageFeaturePreferenceStrategy().get(preferences, featureName + "_percentage_feature", new PercentageFeature());
    }

    public void savePercentageFeature(String featureName, PercentageFeature feature) {
        new PercentageFeaturePreferenceStrategy().put(preferences.edit(), featureName + "_percentage_feature", feature).apply();
    }

    // The device's performance class: -1 undefined, 0 low, 1 average, 2 high.
    public void setDevicePerformanceClass(int devicePerformanceClass) {
        preferences.edit().putInt("device_performance_class", devicePerformanceClass).apply();
    }
}
