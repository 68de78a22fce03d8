/*
 * Reads the diagnostics flag from a configuration JSON object, treating a missing value as false,
 * and stores it in the configuration provider. When the result is false, it also clears the stored
 * diagnostics through the manager.
 */
package ai.belmetor.library.networkDiagnostics.configuration;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;

import org.json.JSONObject;

public final class NetworkDiagnosticsConfigParser implements NetworkDiagnosticsConfigHandler {
    @Override
    public void apply(JSONObject jsonObject) {
        jsonObject.getClass();
        boolean enabled = jsonObject.optBoolean("network_diagnostics_callback", false);
        CoreServiceLocator.getNetworkDiagnosticsConfigurationProvider()
                .setNetworkDiagnosticsEnabled(enabled);
        if (!enabled) {
            CoreServiceLocator.getNetworkDiagnosticsManager().clear();
        }

    }
}
