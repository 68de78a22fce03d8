package unnamed;

/** A service that can be started and shut down. */
public interface ManagedService {

  /** Start the service. */
  void start();

  /** Shutdown the service. */
  void shutdown();
}
