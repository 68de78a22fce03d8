/*
 * Routes PreferencesProperty reads and writes through a pluggable ReadWriteStrategy, so the way a
 * value is encoded can differ from the built-in type dispatch. Caching, locking and apply remain
 * in PreferencesProperty.
 */
package ai.belmetor.library.internal.sharedpreferences;

import android.content.SharedPreferences;

public abstract class ReadWriteStrategyPreferenceProperty<T> extends PreferencesProperty<T> {
    /**
     * Implementation of read/write object to preferences
     *
     * @param <T> object type
     */
    public interface ReadWriteStrategy<T> {
        T get(SharedPreferences sharedPref, String key, T defaultValue);

        SharedPreferences.Editor put(SharedPreferences.Editor edit, String key, T value);
    }

    private final ReadWriteStrategy<T> strategy;

    /**
     * @param key          property name
     * @param defaultValue property default value
     * @param strategy     read/write object to preferences
     */
    public ReadWriteStrategyPreferenceProperty(String key, T defaultValue, ReadWriteStrategy<T> strategy) {
        super(key, defaultValue);
        // super has already rejected a null key, so a null strategy is the new case this
        // constructor refuses.
        if (key == null) {
            throw new NullPointerException("key");
        }
        if (strategy == null) {
            throw new NullPointerException("strategy");
        }
        this.strategy = strategy;
    }

    @Override
    public T get(SharedPreferences sharedPref) {
        if (sharedPref == null) {
            throw new NullPointerException("sharedPref");
        }
        // PreferencesProperty.getValue calls this, so the strategy's result decides whether the
        // persisted value replaces the default; a null result keeps the default.
        return strategy.get(sharedPref, getKey(), getDefaultValue());
    }

    @Override
    public SharedPreferences.Editor put(SharedPreferences.Editor edit, T valuesToPersist) {
        if (edit == null) {
            throw new NullPointerException("edit");
        }
        // persistValue and clearPersistedValue in the parent apply the returned editor; a null
        // return makes persistValue skip the write.
        return strategy.put(edit, getKey(), valuesToPersist);
    }
}
