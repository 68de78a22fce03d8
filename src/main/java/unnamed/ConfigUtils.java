package unnamed;

import ai.belmetor.library.Belmetor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Survey settings kept in the SDK's survey preferences.
 */
public final class ConfigUtils {

    private ConfigUtils() {
    }

    private static SharedPreferences preferences() {
        return Belmetor.getApplicationContext().getSharedPreferences("belmetor_survey", Context.MODE_PRIVATE);
    }

    public static void setAutoShowingEnabled(boolean enabled) {
        preferences().edit().putBoolean("auto_showing_enabled", enabled).apply();
    }

    public static boolean isAutoShowingEnabled() {
        return preferences().getBoolean("auto_showing_enabled", true);
    }

    public static long getLastFetchTime() {
        return preferences().getLong("last_fetch_time", 0L);
    }

    public static void setLastFetchTime(long time) {
        preferences().edit().putLong("last_fetch_time", time).apply();
    }

    public static boolean shouldCloseWithoutAnswer() {
        return preferences().getBoolean("close_without_answer", false);
    }
}
