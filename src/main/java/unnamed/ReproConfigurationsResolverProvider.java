/*
 * Factory for the registry's repro configurations resolver.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ReproConfigurationsResolverProvider extends Lambda implements Function0 {
    public static final ReproConfigurationsResolverProvider INSTANCE = new ReproConfigurationsResolverProvider();

    public ReproConfigurationsResolverProvider() {
        super(0);
    }

    @Override
    public final DefaultReproConfigurationsResolver invoke() {
        // Arguments are evaluated left to right, so building the resolver first initializes the
        // repro config and then the basic repro handler, which itself reads that same config.
        return new DefaultReproConfigurationsResolver(ServiceRegistry.getReproConfig(), ServiceRegistry.INSTANCE.getBasicReproRuntimeConfigurationsHandler());
    }
}
