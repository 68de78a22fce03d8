/*
 * Each call fetches the default SharedPreferences for the context and reads or writes a single
 * key. Writes go through apply, so the in-memory value changes at once while the disk write
 * happens in the background without reporting failure.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Static access to the app's default SharedPreferences. Missing numbers read as 0, missing flags
 * as false.
 */
public final class Prefs {

    public static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Lets callers tell a stored false or 0 from a missing key, since the getters return the
     * default for both.
     */
    public static boolean contains(Context context, String key) {
        return get(context).contains(key);
    }

    /**
     * Missing keys read as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return get(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Missing keys read as 0.
     */
    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds a value of another type.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return get(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    /**
     * Missing keys read as 0; unlike the int and boolean readers there is no overload taking a
     * default.
     */
    public static long getLong(Context context, String key) {
        return get(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        get(context).edit().putLong(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return get(context).getFloat(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        get(context).edit().putFloat(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return get(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    /**
     * Removing a key that is not stored changes nothing.
     */
    public static void remove(Context context, String key) {
        get(context).edit().remove(key).apply();
    }
}
