package ai.belmetor.library.settings;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.model.BelmetorTheme;
import ai.belmetor.library.model.Report;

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
}
