/*
 * Factory for the registry's basic repro handler Lazy value.
 */
package unnamed;

import ai.belmetor.library.visualusersteps.BasicReproRuntimeConfigurationsHandler;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class BasicReproHandlerProvider extends Lambda implements Function0 {
    public static final BasicReproHandlerProvider INSTANCE = new BasicReproHandlerProvider();

    public BasicReproHandlerProvider() {
        super(0);
    }

    @Override
    public final BasicReproRuntimeConfigurationsHandler invoke() {
        // Calling getReproConfig here forces the shared repro config Lazy value to initialize
        // before this handler is built.
        return new BasicReproRuntimeConfigurationsHandler(8, ServiceRegistry.getReproConfig());
    }
}
