/*
 * Receives a result tagged by type, together with its success and failure counts.
 */
package ai.belmetor.library.networkDiagnostics.model;

public interface NetworkDiagnosticsCallback {

    void onReady(String type, int successCount, int failCount);

}
