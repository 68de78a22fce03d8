/*
 * Pairs a fixed enabled flag with an Android Configuration. The configuration stays null under the
 * one-argument constructor and can be reassigned later.
 */
package unnamed;

import android.content.res.Configuration;

public final class ConfigState {

    public final boolean enabled;

    public Configuration configuration;

    public ConfigState(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public ConfigState(boolean enabled, Configuration configuration) {
        this(enabled);
        this.configuration = configuration;
    }
}
