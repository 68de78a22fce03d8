/*
 * Creates preference-backed properties. Every property from createProperty shares the single
 * SharedPreferences given to the constructor and differs only in its name and default value.
 */
package unnamed;

import ai.belmetor.library.internal.sharedpreferences.PreferencesProperty;

import android.content.SharedPreferences;

public final class SharedPreferencesPropertyFactory implements ConfigRecord {
    public final SharedPreferences preferences;

    public SharedPreferencesPropertyFactory(final SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }

    @Override
    public PreferencesProperty createProperty(final String name, final Object defaultValue) {
        return new SharedPreferencesProperty(this.preferences, name, defaultValue);
    }
}
