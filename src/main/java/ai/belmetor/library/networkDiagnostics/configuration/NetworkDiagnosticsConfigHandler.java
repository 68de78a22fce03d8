/*
 * Receives a JSON configuration object and applies the settings it holds.
 */
package ai.belmetor.library.networkDiagnostics.configuration;

import org.json.JSONObject;

public interface NetworkDiagnosticsConfigHandler {
    void apply(JSONObject jsonObject);
}
