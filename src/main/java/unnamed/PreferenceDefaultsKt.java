/*
 * Static entry points that pass each call unchanged to PreferenceLookup or SeedDefaults, so
 * callers need only this one class. The one-argument getStringOrDefault and defaultSeed go to
 * SeedDefaults; every other read goes to PreferenceLookup, so the two string overloads are served
 * by different classes.
 */
package unnamed;

public abstract class PreferenceDefaultsKt {
    public static final String getStringOrDefault(String key) {
        return SeedDefaults.getStringOrDefault(key);
    }

    public static final String getStringOrDefault(String key, String defaultValue) {
        return PreferenceLookup.getStringOrDefault(key, defaultValue);
    }

    public static final boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return PreferenceLookup.getBooleanOrDefault(key, defaultValue);
    }

    public static final int defaultSeed() {
        return SeedDefaults.defaultSeed();
    }

    /**
     * minValue and maxValue are passed through untouched; whatever is done with the range is
     * decided in PreferenceLookup.
     */
    public static final int getIntOrDefault(String key, int defaultValue, int minValue, int maxValue) {
        return PreferenceLookup.getIntOrDefault(key, defaultValue, minValue, maxValue);
    }

    public static final long getLongOrDefault(String key, long defaultValue, long minValue, long maxValue) {
        return PreferenceLookup.getLongOrDefault(key, defaultValue, minValue, maxValue);
    }

    /**
     * mask and marker are forwarded as well, with no checks in this class.
     */
    public static int getIntOrDefaultWithSource(String key, int defaultValue, int minValue, int maxValue, int mask, Object marker) {
        return PreferenceLookup.getIntOrDefaultWithSource(key, defaultValue, minValue, maxValue, mask, marker);
    }

    public static long getLongOrDefaultWithSource(String key, long defaultValue, long minValue, long maxValue, int mask, Object marker) {
        return PreferenceLookup.getLongOrDefaultWithSource(key, defaultValue, minValue, maxValue, mask, marker);
    }
}
