/*
 * Zero-argument function behind ComponentProvider's repro-store lazy. Each invoke builds a new
 * DefaultReproStore from the current SDK settings and network config, and the lazy keeps the first
 * one.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ComposedStoreInitializer extends Lambda implements Function0 {
    public static final ComposedStoreInitializer INSTANCE = new ComposedStoreInitializer();

    public ComposedStoreInitializer() {
        super(0);
    }

    @Override
    public final DefaultReproStore invoke() {
        ComponentProvider componentProvider = ComponentProvider.INSTANCE;
        return new DefaultReproStore(
                componentProvider.getSdkSettings(),
                componentProvider.getNetworkConfig()
        );
    }
}
