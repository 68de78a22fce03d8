/*
 * Entry points to start diagnostics, record request outcomes, report to a callback, and clear
 * stored data.
 */
package ai.belmetor.library.networkDiagnostics.manager;

import ai.belmetor.library.networkDiagnostics.model.NetworkDiagnosticsCallback;

public interface NetworkDiagnosticsManager {
    void start();

    void onRequestSucceeded();

    void onRequestFailed();

    void notifyCallback(NetworkDiagnosticsCallback networkDiagnosticsCallback);

    void clear();
}
