package ai.belmetor.library.internal.sharedpreferences;

/**
 * Creates preference-backed properties on one preferences file; the implementation picks how the
 * value is stored, from the default given.
 */
public interface PreferencesPropertyFactory {
    <T> PreferencesProperty<?> create(String key, T defaultValue);
}
