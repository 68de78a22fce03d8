/*
 * Serves as a Kotlin ReadWriteProperty whose key is the property's name in the SDK's preference
 * file. Each read and write fetches the SDK's application context again, so a delegate made before
 * the SDK has a context starts working once it has one.
 */
package unnamed;

import ai.belmetor.library.Belmetor;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

/**
 * A proactive reporting setting kept in the SDK's preferences under the property's name; the
 * default stands while nothing is stored or the SDK has no context yet.
 */
public final class PropertyDelegate implements ReadWriteProperty<Object, Object> {

    private final Object defaultValue;

    PropertyDelegate(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    private static SharedPreferences preferences() {
        Context context = Belmetor.getApplicationContext();
        return context == null ? null : context.getSharedPreferences("belmetor_proactive_reporting", Context.MODE_PRIVATE);
    }

    @Override
    public Object getValue(Object thisRef, KProperty<?> property) {
        SharedPreferences preferences = preferences();
        // getAll returns whatever type is stored, so values come back as the Boolean or Long
        // written; a missing key or no context gives the default.
        Object value = preferences == null ? null : preferences.getAll().get(property.getName());
        return value != null ? value : defaultValue;
    }

    @Override
    public void setValue(Object thisRef, KProperty<?> property, Object value) {
        SharedPreferences preferences = preferences();
        // Without a context the write is dropped, and reads keep returning the default.
        if (preferences == null) {
            return;
        }
        // Booleans are stored as booleans and every other value is cast to Number and stored as a
        // long, so an Integer 5 reads back as Long 5.
        if (value instanceof Boolean) {
            preferences.edit().putBoolean(property.getName(), (Boolean) value).apply();
        } else {
            preferences.edit().putLong(property.getName(), ((Number) value).longValue()).apply();
        }
    }
}
