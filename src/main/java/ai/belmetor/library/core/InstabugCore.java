/*
 * Static facade that other SDK parts query. It keeps the plugin registry and stores the name and
 * email the user typed in private shared preferences. It answers feature checks by combining the
 * SDK's enabled state with the server settings. Theme, locale, callbacks and attachments are read
 * straight from the settings and SdkConfig singletons, and foreground checks come from the tracked
 * current activity. Preference access needs build, since it takes the application context from the
 * SDK entry point.
 */
package ai.belmetor.library.core;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.Feature;
import ai.belmetor.library.OnSdkInvokedCallback;
import ai.belmetor.library.model.Report;
import ai.belmetor.library.settings.MinimalSettings;
import ai.belmetor.library.settings.SdkConfig;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;
import ai.belmetor.library._InstabugActivity;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.content.Context;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Core facade for the SDK's features: reads the settings and the features the backend made
 * available.
 */
public final class InstabugCore {

    /**
     * Keyed by the plugin's runtime class, so the registry holds one plugin per class. The
     * concurrent map lets registration and reads happen on different threads.
     */
    private static final java.util.Map<Class<?>, ai.belmetor.library.core.plugin.Plugin> plugins = new java.util.concurrent.ConcurrentHashMap<>();

    private InstabugCore() {
    }

    public static void registerPlugin(ai.belmetor.library.core.plugin.Plugin plugin) {
        // Registering a second plugin of the same class replaces the first.
        plugins.put(plugin.getClass(), plugin);
    }

    private static android.content.SharedPreferences userPreferences() {
        // Needs the SDK built: before that the application context is null, and this call throws
        // NullPointerException.
        return Belmetor.getApplicationContext().getSharedPreferences("belmetor_entered_user", Context.MODE_PRIVATE);
    }

    // The name and email the user last typed into an SDK form.
    public static String getEnteredEmail() {
        // Returns an empty string when nothing was stored.
        return userPreferences().getString("email", "");
    }

    public static void setEnteredEmail(String email) {
        // apply writes to disk asynchronously, but the new value can be read back at once.
        userPreferences().edit().putString("email", email).apply();
    }

    public static String getEnteredUsername() {
        return userPreferences().getString("username", "");
    }

    public static void setEnteredUsername(String username) {
        userPreferences().edit().putString("username", username).apply();
    }

    // The registered plugin of that class, or null.
    public static ai.belmetor.library.core.plugin.Plugin getXPlugin(Class<?> pluginClass) {
        // Looks up the exact class, so a subclass is not found under its parent's class.
        return plugins.get(pluginClass);
    }

    // The registered plugins, unmodifiable.
    public static java.util.Collection<ai.belmetor.library.core.plugin.Plugin> getPlugins() {
        // This is a view and not a copy, so plugins registered later show up in it.
        return java.util.Collections.unmodifiableCollection(plugins.values());
    }

    public static void reportError(Throwable throwable, String message) {
        BelmetorSDKLogger.e("BELMETOR-Core", message, throwable);
    }

    public static boolean isFeatureAvailable(String feature) {
        SettingsManager settings = SettingsManager.getInstance();
        // Returns false while SettingsManager has no instance; otherwise it asks the settings with
        // true as the second argument.
        return settings != null && settings.isFeatureEnabled(feature, true);
    }

    public static Feature.State getFeatureState(String feature) {
        // Both conditions must hold, so with the SDK disabled every feature reads as DISABLED.
        return Belmetor.isEnabled() && isFeatureAvailable(feature) ? Feature.State.ENABLED : Feature.State.DISABLED;
    }

    // Whether sessions v3 run: the "V3_SESSION" feature, enabled unless the settings turn it off.
    public static boolean isV3SessionEnabled() {
        return isFeatureEnabled("V3_SESSION");
    }

    public static boolean isFeatureEnabled(String feature) {
        return getFeatureState(feature) == Feature.State.ENABLED;
    }

    public static BelmetorColorTheme getTheme() {
        return SettingsManager.getInstance().getTheme();
    }

    public static int getPrimaryColor() {
        return SettingsManager.getInstance().getPrimaryColor();
    }

    public static boolean isLastSDKStateEnabled(Context context) {
        // Reads the persisted flag that the SDK's state setter writes, so it needs only a context
        // and not a built SDK.
        return new MinimalSettings(context).isLastStateEnabled();
    }

    public static boolean isAppOnForeground() {
        // Foreground means the tracking delegate has a current activity; no activity counts as
        // background.
        return BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity() != null;
    }

    // An SDK screen (or the welcome message) is in front.
    public static boolean isForegroundBusy() {
        return BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity() instanceof _InstabugActivity
                || SettingsManager.getInstance().isOnboardingShowing();
    }

    public static boolean isForegroundNotBusy() {
        // True only when an app activity is in front and no SDK screen or onboarding covers it.
        return isAppOnForeground() && !isForegroundBusy();
    }

    public static boolean isFullScreen() {
        return SettingsManager.getInstance().isFullscreen();
    }

    public static Locale getLocale(Context context) {
        return SdkConfig.getInstance().resolveLocale(context);
    }

    public static Report.OnReportCreatedListener getOnReportCreatedListener() {
        return SettingsManager.getInstance().getOnReportCreatedListener();
    }

    public static OnSdkInvokedCallback getOnSdkInvokedCallback() {
        return SdkConfig.getInstance().getInvokedCallback();
    }

    @SuppressWarnings("unchecked")
    public static LinkedHashMap<Uri, String> getExtraAttachmentFiles() {
        return SdkConfig.getInstance().getAttachments();
    }

    // The simple class name of the activity in front, or null while none is resumed.
    public static String getCurrentView() {
        android.app.Activity activity = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity();
        return activity != null ? activity.getClass().getSimpleName() : null;
    }

    // Files are left as written from Marshmallow on; the app's minimum API level is 23, so this
    // never has anything to do here.
    public static void encryptBeforeMarshmallow(String path) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return;
        }
        // Below API 23 the path is only logged as a warning; no encryption is done here.
        BelmetorSDKLogger.w("BELMETOR-Core", "File left unencrypted on API " + android.os.Build.VERSION.SDK_INT + ": " + path);
    }
}
