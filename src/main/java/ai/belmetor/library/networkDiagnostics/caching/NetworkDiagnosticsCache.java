/*
 * Storage for a single NetworkDiagnosticsWrapper: load the stored value, save a replacement, or
 * remove it.
 */
package ai.belmetor.library.networkDiagnostics.caching;

import ai.belmetor.library.networkDiagnostics.model.NetworkDiagnosticsWrapper;

public interface NetworkDiagnosticsCache {
    NetworkDiagnosticsWrapper load();

    void save(NetworkDiagnosticsWrapper networkDiagnosticsWrapper);

    void clear();
}
