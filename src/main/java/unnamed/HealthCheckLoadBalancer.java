/*
 * Adds health reporting to subchannels created through the wrapped helper. createSubchannel reads
 * a health listener from the creation options; when one is present and the subchannel is not
 * already marked, it returns a HealthCheckSubchannel. That wrapper marks its attributes as
 * health-check enabled, and on start it forwards each state change first to the caller's listener
 * and then to the health listener.
 */
package unnamed;

import com.google.common.base.Preconditions;

/**
 * Helper that wraps created subchannels whose creation arguments carry a health listener, so that
 * the listener also receives the subchannel's state updates.
 */
public final class HealthCheckLoadBalancer extends ForwardingHelper {
  public final Balancer.Helper helper;

  public HealthCheckLoadBalancer(Balancer.Helper helper) {
    this.helper = Preconditions.checkNotNull(helper, "helper");
  }

  @Override
  public Balancer.BaseSpec createSubchannel(Balancer.CreateArgs args) {
    Balancer.StateListener healthListener = args.getOption(Balancer.HEALTH_LISTENER_KEY);
    Balancer.BaseSpec originalSubchannel = super.createSubchannel(args);

    // The marker check keeps a subchannel that already carries the flag from being wrapped a
    // second time.
    if (healthListener != null
        && originalSubchannel.getAttributes().get(Balancer.HEALTH_CHECK_ENABLED) == null) {
      return new HealthCheckSubchannel(originalSubchannel, healthListener);
    }
    return originalSubchannel;
  }

  @Override
  public Balancer.Helper getHelper() {
    return helper;
  }

  public static final class HealthCheckSubchannel
      extends ForwardingBaseSpec {
    public final Balancer.BaseSpec delegate;
    public final Balancer.StateListener healthListener;

    public HealthCheckSubchannel(Balancer.BaseSpec delegate, Balancer.StateListener healthListener) {
      this.delegate = Preconditions.checkNotNull(delegate, "delegate");
      this.healthListener = Preconditions.checkNotNull(healthListener, "healthListener");
    }

    @Override
    public Balancer.BaseSpec getDelegate() {
      return delegate;
    }

    @Override
    public AttributeSet getAttributes() {
      // Builds on the forwarded attributes and adds the flag, which is the value the check in
      // createSubchannel looks for.
      return super.getAttributes()
          .toBuilder()
          .set(Balancer.HEALTH_CHECK_ENABLED, true)
          .build();
    }

    @Override
    public void start(final Balancer.StateListener listener) {
      delegate.start(new Balancer.StateListener() {
          @Override
          public void onStateChange(final StateInfo info) {
            listener.onStateChange(info);
            healthListener.onStateChange(info);
          }
        });
    }
  }
}
