/*
 * Reads and writes an untyped SharedPreferences value, choosing the accessor from the runtime
 * type: String, Float, Integer, Long, Boolean or Set. It is the same dispatch PreferencesProperty
 * uses, packaged as a ReadWriteStrategy so it can be plugged into the strategy-based properties.
 */
package ai.belmetor.library.internal.sharedpreferences;

import android.content.SharedPreferences;

import java.util.Set;


import static java.util.Objects.requireNonNull;

public final class PrimitiveReadWriteStrategy implements ReadWriteStrategyPreferenceProperty.ReadWriteStrategy<Object> {
    @Override
    public Object get(SharedPreferences sharedPref, String key, Object defaultValue) {
        requireNonNull(sharedPref, "sharedPref");
        requireNonNull(key, "key");

        // The default value, not the stored data, decides which type is read. Example: get(pref,
        // "k", 0L) calls getLong("k", 0L). A null default, which WeakPreferencesProperty passes,
        // matches no branch, so null comes back without any read.
        if (defaultValue instanceof String) {
            return sharedPref.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Float) {
            // The primitive float returned by getFloat is autoboxed to Float; the Integer, Long
            // and Boolean branches box the same way.
            return sharedPref.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sharedPref.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sharedPref.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sharedPref.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Set) {
            return sharedPref.getStringSet(key, (Set<String>) defaultValue);
        } else {
            System.out.println("can't persist non-primitive type");
            return null;
        }
    }

    /**
     * Only the editor is changed here; the caller must call apply or commit on the returned editor
     * for the write to take effect.
     */
    @Override
    public SharedPreferences.Editor put(SharedPreferences.Editor edit, String key, Object value) {
        requireNonNull(edit, "edit");
        requireNonNull(key, "key");

        // Null removes the key and unsupported values write nothing; the editor is still returned
        // for chaining.
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Set) {
            edit.putStringSet(key, (Set<String>) value);
        } else if (value == null) {
            edit.remove(key);
        }
        return edit;
    }
}
