package unnamed;

import java.util.Map;

public final class RoundRobinLoadBalancerProvider extends LoadBalancerProvider {

    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    private static final int DEFAULT_PRIORITY = 5;

    @Override
    public Transport newLoadBalancer(Transport.Helper helper) {
        // Each call builds a new balancer bound to the given helper.
        return new RoundRobinLoadBalancer(helper);
    }

    @Override
    public String getPolicyName() {
        return "round_robin";
    }

    @Override
    public int getPriority() {
        // Fixed priority of 5, the same for every instance.
        return DEFAULT_PRIORITY;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public ConfigResult.Result parseLoadBalancingPolicyConfig(Map rawLoadBalancingPolicyConfig) {
        return ConfigResult.Result.fromConfig(
                "no service config");
    }
}
