package ai.belmetor.library.networkDiagnostics.configuration;

/**
 * Whether the network diagnostics callback is enabled by remote configuration.
 */
public interface NetworkDiagnosticsConfiguration {

    boolean isNetworkDiagnosticsEnabled();

    void setNetworkDiagnosticsEnabled(boolean value);
}
