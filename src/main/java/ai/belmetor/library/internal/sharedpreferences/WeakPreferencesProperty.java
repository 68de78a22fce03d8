/*
 * Backs a Kotlin delegated property with a SharedPreferences entry read and written through a
 * ReadWriteStrategy. The loaded value is cached only through a WeakReference, so it can be
 * collected and reread later. valueAbsentState records that the entry was found missing; while it
 * is set, getValue returns null without touching preferences. setValue and clear both reset it.
 */
package ai.belmetor.library.internal.sharedpreferences;

import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

import unnamed.gm6;

import static java.util.Objects.requireNonNull;
import kotlin.reflect.KProperty;

public abstract class WeakPreferencesProperty<T> implements gm6 {

    private final String key;
    private final ReadWriteStrategyPreferenceProperty.ReadWriteStrategy<T> propertyAccessStrategy;

    /**
     * Once the referent is garbage collected, the next getValue reloads the value from
     * preferences.
     */
    private volatile WeakReference<T> value;
    public final WeakReference<T> getValue() {
        return this.value;
    }
    public final void setValue(WeakReference<T> weakReference) {
        this.value = weakReference;
    }

    /**
     * True after a load returned null or after setValue(null); it short-circuits reads until
     * setValue with a non-null value or clear.
     */
    private volatile boolean valueAbsentState;
    public final boolean getValueAbsentState() {
        return this.valueAbsentState;
    }
    public final void setValueAbsentState(boolean z) {
        this.valueAbsentState = z;
    }

    public WeakPreferencesProperty(String key, ReadWriteStrategyPreferenceProperty.ReadWriteStrategy<T> propertyAccessStrategy) {
        requireNonNull(key, "key");
        requireNonNull(propertyAccessStrategy, "propertyAccessStrategy");

        this.key = key;
        this.propertyAccessStrategy = propertyAccessStrategy;
    }

    /**
     * Unlike setValue, this holds the lock while removing the persisted entry. Resetting the
     * absent flag makes the next read go back to preferences.
     */
    public synchronized void clear() {
        value = null;
        clearPersistedValue();
        valueAbsentState = false;
    }

    public final void clearPersistedValue() {
        SharedPreferences sharedPref = getPreference();
        if (sharedPref == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        if (editor == null) {
            return;
        }
        editor = editor.remove(key);
        if (editor == null) {
            return;
        }
        editor.apply();
    }

    public final String getKey() {
        return key;
    }

    public abstract SharedPreferences getPreference();

    @Override
    public T getValue(Object thisRef, KProperty property) {
        requireNonNull(property, "property");

        synchronized (this) {
            T valueObject;
            // Lookup order is absent flag first, then a live cached referent, then a read from
            // preferences.
            if (getValueAbsentState()) {
                return null;
            }
            WeakReference<T> valueReference = getValue();
            if (valueReference != null && (valueObject = valueReference.get()) != null) {
                return valueObject;
            }
            SharedPreferences pref = this.getPreference();
            // The strategy receives a null default, so a missing entry yields null unless the
            // strategy supplies a value of its own.
            T result = pref != null ? this.propertyAccessStrategy.get(pref, this.key, null) : null;
            // A null result, including when there are no preferences, sets the absent flag, so
            // later reads return null without reading again.
            if (result == null) {
                this.setValueAbsentState(true);
            }
            // Even a null result is wrapped, so after a load the reference field is never null.
            this.setValue(new WeakReference<>(result));
            return result;
        }
    }

    public final void persistValue(T value) {
        ReadWriteStrategyPreferenceProperty.ReadWriteStrategy<T> propertyAccessStrategy = this.propertyAccessStrategy;
        SharedPreferences pref = this.getPreference();
        if (pref == null) {
            return;
        }
        SharedPreferences.Editor editor = pref.edit();
        if (editor == null) {
            return;
        }
        // The strategy decides how the value is written, including what a null value does to the
        // key.
        editor = propertyAccessStrategy.put(editor, this.key, value);
        if (editor == null) {
            return;
        }
        editor.apply();
    }

    @Override
    public void setValue(Object thisRef, KProperty property, T value) {
        requireNonNull(property, "property");

        synchronized (this) {
            // The new referent is cached and the absent flag follows it: setting null marks the
            // entry absent, so reads skip preferences until the next non-null set or clear.
            this.setValue(new WeakReference<>(value));
            this.setValueAbsentState(value == null);
        }
        persistValue(value);
    }
}
