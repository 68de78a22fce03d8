/*
 * An event bus that also holds the latest Configuration given to it. It is reached through a
 * shared instance that is created on the first getInstance call.
 */
package ai.belmetor.library.core.eventbus;

import android.content.res.Configuration;

public class CurrentActivityConfigurationChange extends EventBus<CurrentActivityConfigurationChange> {

    private static CurrentActivityConfigurationChange currentActivityConfigurationChange;
    /**
     * Null until setNewConfig is first called.
     */
    private Configuration newConfig;

    public static CurrentActivityConfigurationChange getInstance() {
        if (currentActivityConfigurationChange == null) {
            currentActivityConfigurationChange = new CurrentActivityConfigurationChange();
        }

        return currentActivityConfigurationChange;
    }

    public Configuration getNewConfig() {
        return newConfig;
    }

    /**
     * Only stores the value; nothing in this class posts it to subscribers.
     */
    public void setNewConfig(Configuration newConfig) {
        this.newConfig = newConfig;
    }
}
