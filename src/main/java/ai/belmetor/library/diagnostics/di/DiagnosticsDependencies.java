/*
 * Builds the diagnostics components. Each call returns a new diagnostics manager, network manager
 * or network handler. The executor is requested from PoolProvider under the name
 * "diagnostics-executor".
 */
package ai.belmetor.library.diagnostics.di;

import ai.belmetor.library.diagnostics.DiagnosticsManager;
import ai.belmetor.library.diagnostics.DiagnosticsManagerImpl;
import ai.belmetor.library.diagnostics.network.NetworkHandler;
import ai.belmetor.library.diagnostics.network.NetworkHandlerImpl;
import ai.belmetor.library.networkv2.INetworkManager;
import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.util.threading.PoolProvider;

import java.util.concurrent.Executor;

public final class DiagnosticsDependencies {

  public static final DiagnosticsDependencies INSTANCE = new DiagnosticsDependencies();

  private DiagnosticsDependencies() {}

  /**
   * Static synchronized, so it locks on the class, while the instance methods below lock on
   * INSTANCE.
   */
  public static final synchronized DiagnosticsManager createDiagnostics() {
    return new DiagnosticsManagerImpl();
  }

  public static final INetworkManager createNetworkManager() {
    return new NetworkManager();
  }

  public final synchronized Executor getExecutor() {
    return PoolProvider.getSingleThreadExecutor("diagnostics-executor");
  }

  public final synchronized NetworkHandler createNetworkHandler() {
    return new NetworkHandlerImpl();
  }
}
