package ai.belmetor.library.util.debug;

/**
 * Lookup of system property values by key, so the debug check can read from a supplied source.
 */
public interface SystemPropertyProvider {

    /**
     * Get the value for the given key.
     *
     * @param key the key to lookup
     * @return String value, null if missing
     */
    String getProperty(String key);

}
