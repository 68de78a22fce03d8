/*
 * Backs a Kotlin delegated property with a SharedPreferences entry under a fixed key and keeps an
 * in-memory copy of the value. The first getValue reads the persisted entry from getPref through
 * get; later reads return the copy. setValue and clear update the copy under the instance lock,
 * then write or remove the entry outside the lock using apply, which commits asynchronously. get
 * and put choose the SharedPreferences accessor from the runtime type of the default or of the
 * value.
 */
package ai.belmetor.library.internal.sharedpreferences;

import android.content.SharedPreferences;

import java.util.Set;

import kotlin.properties.ReadWriteProperty;

import static java.util.Objects.requireNonNull;
import kotlin.reflect.KProperty;

public abstract class PreferencesProperty<T> implements ReadWriteProperty<Object, T> {

    private final String key;
    private final T defaultValue;

    private volatile T value;
    /**
     * Stays true until the first getValue, setValue or clear, so the persisted entry is read at
     * most once per instance, even when that read found no preferences.
     */
    private volatile boolean firstLoad;

    public PreferencesProperty(String key, T defaultValue) {
        requireNonNull(key, "key");

        this.key = key;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
        this.firstLoad = true;
    }

    /**
     * firstLoad is cleared under the lock so a concurrent first read cannot bring back the
     * removed value.
     */
    public void clear() {
        synchronized (this) {
            firstLoad = false;
            this.value = defaultValue;
        }
        // The persisted entry is removed after the lock is released, so the in-memory default is
        // visible before the removal is written.
        clearPersistedValue();
    }

    public final void clearPersistedValue() {
        SharedPreferences sharedPref = getPref();
        // Returns without writing when getPref, edit or remove yields null.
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

    public T get(SharedPreferences sharedPref) {
        requireNonNull(sharedPref, "sharedPref");

        // The type of defaultValue picks the accessor, not the stored data. Example: a default of
        // 5 reads getInt(key, 5). A null default matches no branch, so the method returns null and
        // getValue keeps the default.
        if (defaultValue instanceof String) {
            return (T) sharedPref.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Float) {
            return (T) Float.valueOf(sharedPref.getFloat(key, (Float) defaultValue));
        } else if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(sharedPref.getInt(key, (Integer) defaultValue));
        } else if (defaultValue instanceof Long) {
            return (T) Long.valueOf(sharedPref.getLong(key, (Long) defaultValue));
        } else if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(sharedPref.getBoolean(key, (Boolean) defaultValue));
        } else if (defaultValue instanceof Set) {
            return (T) sharedPref.getStringSet(key, (Set<String>) defaultValue);
        } else {
            System.out.println("can't persist non-primitive type");
            return null;
        }
    }

    public final T getDefaultValue() {
        return defaultValue;
    }

    public final String getKey() {
        return key;
    }

    /**
     * May return null; every caller in this class then skips persistence or keeps the in-memory
     * value.
     */
    public abstract SharedPreferences getPref();

    @Override
    public T getValue(Object thisRef, KProperty<?> property) {
        requireNonNull(property, "property");

        synchronized (this) {
            if (firstLoad) {
                firstLoad = false;
                SharedPreferences pref = getPref();
                // With no preferences object or a null read, value keeps the default, because
                // firstLoad can only still be true before any setValue or clear.
                T persistedValue = pref != null ? get(pref) : null;
                if (persistedValue != null) {
                    value = persistedValue;
                }
            }
            return value;
        }
    }

    public final void persistValue(T valueToPersist) {
        SharedPreferences pref = getPref();
        if (pref == null) {
            return;
        }
        SharedPreferences.Editor editor = pref.edit();
        if (editor == null) {
            return;
        }
        // Encoding is delegated to the overridable put, so a subclass can replace the type
        // dispatch while null checks and apply stay here.
        editor = put(editor, valueToPersist);
        if (editor == null) {
            return;
        }
        editor.apply();
    }

    public SharedPreferences.Editor put(SharedPreferences.Editor edit, T valueToPersist) {
        requireNonNull(edit, "edit");

        // Dispatches on the value's type; null removes the key, unsupported values add nothing,
        // but the editor is still returned and applied.
        if (valueToPersist instanceof String) {
            edit.putString(key, (String) valueToPersist);
        } else if (valueToPersist instanceof Float) {
            edit.putFloat(key, (Float) valueToPersist);
        } else if (valueToPersist instanceof Integer) {
            edit.putInt(key, (Integer) valueToPersist);
        } else if (valueToPersist instanceof Long) {
            edit.putLong(key, (Long) valueToPersist);
        } else if (valueToPersist instanceof Boolean) {
            edit.putBoolean(key, (Boolean) valueToPersist);
        } else if (valueToPersist instanceof Set) {
            edit.putStringSet(key, (Set<String>) valueToPersist);
        } else if (valueToPersist == null) {
            edit.remove(key);
        }
        return edit;
    }

    @Override
    public void setValue(Object thisRef, KProperty<?> property, T valueToPersist) {
        requireNonNull(property, "property");

        // The copy is updated before persisting, so a read right after setValue returns the new
        // value whether or not the write has been applied. A null value is cached as null, and put
        // removes the key.
        synchronized (this) {
            firstLoad = false;
            value = valueToPersist;
        }
        persistValue(valueToPersist);
    }
}
