/*
 * Binds a PreferencesProperty to the one SharedPreferences instance that getPref returns.
 */
package unnamed;

import ai.belmetor.library.internal.sharedpreferences.PreferencesProperty;

import android.content.SharedPreferences;

public class SharedPreferencesProperty extends PreferencesProperty {
    public final SharedPreferences preferences;

    @Override
    public SharedPreferences getPref() {
        return this.preferences;
    }

    public SharedPreferencesProperty(SharedPreferences pref, String key, Object defValue) {
        super(key, defValue);
        // These null checks run after super(key, defValue), so the superclass receives key before
        // it is checked.
        pref.getClass();
        key.getClass();
        this.preferences = pref;
    }
}
