/*
 * Contract for a component that applies its part of a configuration JSON and can be returned to
 * its defaults with reset; DefaultImpls holds a no-op reset that implementations may delegate to.
 */
package ai.belmetor.library.featuresflags.configs;

import org.json.JSONException;
import org.json.JSONObject;

public interface ConfigsHandler {
    void applyConfigs(JSONObject configsJson) throws JSONException;

    void reset();

    abstract class DefaultImpls {
        // Default reset does nothing
        public static void reset(ConfigsHandler handler) {}
    }
}
