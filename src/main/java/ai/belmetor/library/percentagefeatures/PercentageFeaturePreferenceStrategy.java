/*
 * Stores PercentageFeature values in SharedPreferences as JSON strings: put serialises with
 * toJson, and get rebuilds a fresh instance through fromJson. The Object overloads from the
 * strategy interface cast and delegate to the typed overloads.
 */
package ai.belmetor.library.percentagefeatures;

import ai.belmetor.library.internal.sharedpreferences.ReadWriteStrategyPreferenceProperty;

import android.content.SharedPreferences;

public final class PercentageFeaturePreferenceStrategy implements ReadWriteStrategyPreferenceProperty.ReadWriteStrategy {
    @Override
    public SharedPreferences.Editor put(SharedPreferences.Editor editor,
                                        String key,
                                        Object value) {
        // The cast means any value that is not a PercentageFeature fails here with
        // ClassCastException.
        return put(editor, key, (PercentageFeature) value);
    }

    @Override
    public Object get(SharedPreferences prefs, String key, Object defaultValue) {
        return get(prefs, key, (PercentageFeature) defaultValue);
    }

    public PercentageFeature get(SharedPreferences prefs,
                                 String key,
                                 PercentageFeature defaultValue) {
        // A missing key reads back as null, so the default is returned and no parsing happens.
        String perceStr = prefs.getString(key, null);
        if (perceStr != null) {
            PercentageFeature perce = new PercentageFeature();
            perce.fromJson(perceStr);
            return perce;
        }
        return defaultValue;
    }

    public SharedPreferences.Editor put(SharedPreferences.Editor editor,
                                        String key,
                                        PercentageFeature value) {
        // A null feature writes a null string, which SharedPreferences.Editor treats the same as
        // removing the key.
        String serPercentage = value != null ? value.toJson() : null;
        return editor.putString(key, serPercentage);
    }
}
