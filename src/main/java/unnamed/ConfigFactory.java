/*
 * On each invoke, returns the metric flow step that the shared flow registry holds cached.
 */
package unnamed;

public final class ConfigFactory implements DisplayProvider {
  @Override
  public FlowStep invoke() { return FlowRegistry.INSTANCE.getMetricFlowCached(); }
}
