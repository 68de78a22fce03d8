package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A singleton class that manages feature flags for controlling the availability of features.
 * This class allows for initializing, setting, and checking the status of feature flags.
 */
public class ReportTypeFlags {

    /**
     * A map that stores the status of feature flags.
     */
    public Map<String, Boolean> flags;


    /**
     * The default state of feature flags.
     */
    public boolean defaultEnabled = true;

    /**
     * Constructor initializes the feature flags by calling the initFlags method.
     */
    public ReportTypeFlags() {
        // defaultEnabled is already true here, because field initializers run before the
        // constructor body.
        initFlags();
    }

    public static ReportTypeFlags instance;
    /**
     * Provides access to the singleton instance of the ReportTypeFlags class.
     *
     * @return the singleton ReportTypeFlags instance.
     */
    public static ReportTypeFlags getInstance() {
        if (instance == null) {
            instance = new ReportTypeFlags();
        }
        return instance;
    }

    /**
     * Sets the status of a specific feature flag.
     *
     * @param key     the key of the feature flag to set.
     * @param enabled the status to set the feature flag to.
     */
    public void setFlag(String key, boolean enabled) {
        // Also accepts keys that initFlags did not create.
        flags.put(key, enabled);
    }

    /**
     * Checks if a specific feature flag is enabled.
     *
     * @param key the key of the feature flag to check.
     * @return the status of the feature flag.
     */
    public boolean isFlagEnabled(String key) {
        // An unknown key reports the default state.
        return flags.getOrDefault(key, defaultEnabled);
    }


    /**
     * Initializes the feature flags with default values.
     */
    public final void initFlags() {
        // Replaces the whole map, dropping values set earlier. defaultEnabled is read now, so
        // changing it later leaves existing entries as they are.
        flags = new HashMap<>();
        flags.put("feedback", defaultEnabled);
        flags.put("bug", defaultEnabled);
        flags.put("ask a question", defaultEnabled);
    }
}
